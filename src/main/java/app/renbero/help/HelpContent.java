/*
 * Supplies the in-app help text for each help topic in Russian and English. Each HelpContent
 * groups a title, a list of steps, the expected outcome, advice for when it fails, a note about
 * the browser version and a list of browser-only steps. One static map per language maps eight
 * topics to such entries, and two HelpLabels values hold the headings shown around them. findEntry
 * is the lookup: it picks a map by the language tag, then returns that map's entry for the topic.
 * Entries are plain values with equality over all six parts.
 */
package app.renbero.help;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import app.renbero.shared.ui.HelpTopic;
import java.util.Map;
import kotlin.text.StringsKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.renbero.internal.ListUtils;

import app.renbero.internal.StringHashSupport;

public final class HelpContent {

    /**
     * Browser-only steps. In both maps only the NEARBY entry fills this list, with three steps;
     * every other entry holds an empty list. hashCode calls this list's hashCode directly, so it
     * must not be null.
     */
    public final List browserSteps;

    /**
     * Note on how the topic behaves in the browser or in the installed web version. Every entry in
     * both maps sets one, and it is shown under the browser heading from HelpLabels.
     */
    public final String browserNote;

    /**
     * Sentences describing what the user should see once the steps have worked; shown under the
     * outcome heading from HelpLabels.
     */
    public final String outcome;

    /**
     * Advice for when the steps do not work; shown under the recovery heading from HelpLabels.
     */
    public final String recovery;

    /**
     * The entry's main steps, read in list order. Unlike browserSteps, it is non-empty in every
     * entry of both maps.
     */
    public final List steps;

    /**
     * Heading of the entry. Like steps and browserSteps, it is dereferenced in hashCode, so it
     * must be non-null.
     */
    public final String title;

    /**
     * The argument order is title, steps, outcome, recovery, browserNote, browserSteps. This
     * differs from the field declaration order above, so check each position when adding an entry.
     * Values are stored as given, without copies or checks.
     */
    public HelpContent(
        String title,
        List steps,
        String outcome,
        String recovery,
        String browserNote,
        List browserSteps
    ) {
        this.title = title;
        this.steps = steps;
        this.outcome = outcome;
        this.recovery = recovery;
        this.browserNote = browserNote;
        this.browserSteps = browserSteps;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HelpContent)) {
            return false;
        }
        HelpContent helpContent = (HelpContent) obj;
        // Compares all six parts with null-safe equality. The lists are compared by their own
        // equals, so two entries whose step texts match in the same order are equal even if they
        // are separate list objects.
        return Intrinsics.areEqual(this.title, helpContent.title) && Intrinsics.areEqual(this.steps, helpContent.steps) && Intrinsics.areEqual(this.outcome, helpContent.outcome) && Intrinsics.areEqual(this.recovery, helpContent.recovery) && Intrinsics.areEqual(this.browserNote, helpContent.browserNote) && Intrinsics.areEqual(this.browserSteps, helpContent.browserSteps);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines title and steps first, then folds outcome, recovery and browserNote through
        // StringHashSupport in that order, and adds the hash of browserSteps last. It covers the
        // same six parts as equals, so equal entries hash alike.
        return this.browserSteps.hashCode() + StringHashSupport.hashString(StringHashSupport.hashString(StringHashSupport.hashString((this.steps.hashCode() + (this.title.hashCode() * 31)) * 31, 31, this.outcome), 31, this.recovery), 31, this.browserNote);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Prints the parts in constructor order; the step lists appear through their own toString.
        StringBuilder sb = new StringBuilder("HelpContent(title=");
        sb.append(this.title);
        sb.append(", steps=");
        sb.append(this.steps);
        sb.append(", outcome=");
        sb.append(this.outcome);
        sb.append(", recovery=");
        sb.append(this.recovery);
        sb.append(", browserNote=");
        sb.append(this.browserNote);
        sb.append(", browserSteps=");
        sb.append(this.browserSteps);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Russian entries keyed by HelpTopic. The field is typed Object, so findEntry casts it back to
     * Map on each lookup. Each HelpContent is built from a title, three numbered steps, a line about
     * the result, a line for when it fails, a browser note, and a list of browser-specific steps.
     * Keep this argument order the same as in enTopics, so both languages show the same parts in
     * the same places.
     */
    public static final Object ruTopics = MapsKt.mapOf(new Pair[]{
            new Pair(HelpTopic.CHATS, new HelpContent("Написать сообщение",
                    ListUtils.asList(new String[]{"Откройте «Чаты» и выберите разговор. Для нового человека сначала откройте «Рядом».", "Введите сообщение внизу экрана и нажмите кнопку отправки.", "Посмотрите состояние сообщения. Ожидание связи ещё не означает доставку."}), "Сообщение остаётся в разговоре. Доставка подтверждается отдельно от нажатия кнопки отправки.", "Откройте приложение на обоих устройствах и проверьте подключение. Не отправляйте один текст много раз, пока он ожидает связи.", "Держите вкладку или окно веб-приложения открытым во время обмена. Работа в фоне зависит от браузера и системы.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.NEARBY, new HelpContent("Найти и подключить человека", ListUtils.asList(new String[]{"Откройте ChatOffline на обоих устройствах. Включите Bluetooth; для быстрой связи подключитесь к общей сети Wi-Fi, если она есть.", "В разделе «Рядом» разрешите поиск устройств, когда приложение попросит, и выберите знакомого человека.", "Отправьте запрос на общение. На втором устройстве человек принимает его. Если появилась сверка, сравните данные на двух экранах."}), "После подключения можно открыть личный разговор. Одинаковое имя само по себе не подтверждает личность.", "Поднесите устройства ближе, оставьте приложение на экране и проверьте разрешения Bluetooth и локальной сети в настройках системы.", "Автоматического поиска соседних телефонов по Bluetooth здесь нет. Добавление на домашний экран не открывает этот доступ. Для браузерного приглашения может потребоваться интернет.", ListUtils.asList(new String[]{"Откройте «Рядом» и создайте подключение по приглашению.", "Передайте приглашение знакомому человеку. На втором экране вставьте его в разделе подключения.", "Следуйте шагам на двух экранах и сравните данные, если приложение попросит. Затем откройте чат."}))),
            new Pair(HelpTopic.FILES, new HelpContent("Отправить и получить файл", ListUtils.asList(new String[]{"Откройте разговор с нужным человеком и кнопку вложений рядом с сообщением.", "Выберите фото или файл. Перед отправкой проверьте получателя и выбранное вложение.", "Оставьте устройства подключёнными. На принимающем устройстве разрешите приём, если появился запрос, и дождитесь завершения."}), "Получатель сможет открыть полученный файл. Подготовленный файл на вашем устройстве ещё не означает, что его получили.", "Проверьте свободное место и связь на обоих устройствах. Если передача остановилась, используйте доступное действие в её карточке и проверьте итог у получателя.", "В разделе «Файлы» выбор файла сначала подготавливает его локально. Для передачи нужно подключить второй экран и отправить файл. Сохранение на диск может открыть системное окно.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.CALLS, new HelpContent("Позвонить человеку", ListUtils.asList(new String[]{"Выберите человека в разделе звонков или откройте личный чат.", "Когда соединение готово, нажмите кнопку аудио- или видеозвонка. Разрешите микрофон, а для видео — камеру.", "Дождитесь ответа. Кнопка завершения заканчивает звонок; выключение микрофона только убирает ваш звук."}), "Разговор начинается после ответа второго человека и подключения звука или видео.", "Проверьте доступ к микрофону и камере, громкость и сеть. Одного Bluetooth недостаточно для живого аудио- или видеозвонка.", "Для звонка оставьте окно открытым. Если кнопка недоступна, сначала завершите подключение в чате.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.PROFILE, new HelpContent("Имя и профиль", ListUtils.asList(new String[]{"Откройте профиль через значок человека. Дополнительные действия собраны здесь и в настройках.", "Используйте понятное имя, по которому вас узнают знакомые. Номер телефона для локального общения не нужен.", "Чтобы начать общение, используйте «Рядом» или приглашение. Уточните у собеседника, что выбрали именно его."}), "Имя помогает узнавать человека. В текущей версии это не уникальный адрес для поиска всех пользователей в интернете.", "Если видите одинаковые имена, сверьте приглашение или данные на двух экранах. Поиск по уникальному @имени входит в план развития.", "Локальный профиль браузера не переносит автоматически историю и доступы из приложения на телефоне.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.DEVICES, new HelpContent("Подключить своё устройство", ListUtils.asList(new String[]{"Откройте «Устройства» и выберите действие подключения, подходящее второму устройству.", "Следуйте подсказкам на обоих экранах. Проверьте, какое устройство подключаете и какой доступ ему выдаёте.", "После завершения проверьте список устройств и доступные действия. Перенос основного профиля — отдельная операция."}), "Устройство получает только подтверждённый доступ. Название профиля само по себе не подключает второй телефон.", "Не удаляйте приложение для повторной попытки. Вернитесь к шагу подключения и создайте новое приглашение, если старое истекло.", "Установленная веб-версия остаётся браузерным клиентом. Проверяйте доступные функции в карточке устройства; они могут отличаться от нативного приложения.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.GROUPS, new HelpContent("Общение в группе", ListUtils.asList(new String[]{"Откройте «Группы» и выберите свою группу или доступное действие создания и вступления.", "Для вступления используйте приглашение участника, у которого есть право приглашать.", "Проверьте участников и доступные действия, затем откройте разговор группы."}), "Доступ к группе зависит от приглашения и роли. Группа не появляется у всех людей рядом автоматически.", "Если приглашение не принимается, попросите новое. Если действие недоступно, проверьте свою роль и поддерживаемые возможности клиента.", "Часть действий с группами пока выполняется в установленном нативном приложении. Недоступная отправка в браузере не означает отправленное сообщение.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.SETTINGS, new HelpContent("Сделать приложение удобнее", ListUtils.asList(new String[]{"Откройте настройки и выберите светлую, тёмную или системную тему.", "Увеличьте текст, если его трудно читать. Дополнительные параметры текста открывайте по необходимости.", "Вернитесь в чат и проверьте удобство чтения. Системные разрешения меняйте только для нужного действия."}), "Внешний вид можно подстроить под себя. Настройки оформления не дают дополнительных возможностей связи.", "Если текст неудобен, верните обычный размер. При проблеме с разрешением откройте настройки ChatOffline в системе.", "Тема и размер текста сохраняются для этого браузера. Добавление на домашний экран не гарантирует фоновую передачу и доступ к Bluetooth.", CollectionsKt.emptyList()))
    });

    /**
     * English map with the same eight keys as ruTopics: CHATS, NEARBY, FILES, CALLS, PROFILE,
     * DEVICES, GROUPS and SETTINGS. A topic found in one language is therefore also found in the
     * other. When adding a topic, add it to both maps. A topic present in only one map makes
     * findEntry throw for the other language instead of falling back.
     */
    public static final Object enTopics = MapsKt.mapOf(new Pair[]{
            new Pair(HelpTopic.CHATS, new HelpContent("Send a message", ListUtils.asList(new String[]{"Open Chats and choose a conversation. For a new person, open Nearby first.", "Type at the bottom of the screen and press Send.", "Check the message status. Waiting for a connection does not mean delivered."}), "The message stays in the conversation. Delivery is confirmed separately from pressing Send.", "Open the app on both devices and check the connection. Avoid sending the same text repeatedly while it is waiting.", "Keep the browser tab or web app window open during the exchange. Background operation depends on the browser and system.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.NEARBY, new HelpContent("Find and connect to someone", ListUtils.asList(new String[]{"Open ChatOffline on both devices. Turn on Bluetooth; join the same Wi-Fi network for a faster connection when available.", "In Nearby, allow device discovery when prompted and choose someone you know.", "Send a chat request. The other person accepts it on their device. If verification appears, compare the two screens."}), "Once connected, you can open a private conversation. Matching names alone do not confirm identity.", "Bring the devices closer, keep the app visible and check Bluetooth and local network permissions in system settings.", "Automatic nearby phone discovery over Bluetooth is unavailable here. Adding the web app to your home screen does not grant that access. Browser invitations may require internet.", ListUtils.asList(new String[]{"Open Nearby and start a connection by invitation.", "Share the invitation with someone you know. Paste it into the connection section on the other screen.", "Follow the steps on both screens and compare the details if requested. Then open the chat."}))),
            new Pair(HelpTopic.FILES, new HelpContent("Send and receive a file", ListUtils.asList(new String[]{"Open the recipient's conversation and the attachment button next to the message field.", "Choose a photo or file. Check the recipient and attachment before sending.", "Keep the devices connected. On the receiving device, accept the file if prompted and wait for completion."}), "The recipient can open the received file. A file prepared on your device has not necessarily reached them.", "Check free space and the connection on both devices. If a transfer stops, use the available action on its card and check the result with the recipient.", "Choosing a file in Files prepares it locally first. Connect the other screen and send it to transfer it. Saving to disk may open a system dialog.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.CALLS, new HelpContent("Call someone", ListUtils.asList(new String[]{"Choose someone in Calls or open their private chat.", "When connected, press the audio or video call button. Allow the microphone, and the camera for video.", "Wait for an answer. Hang up ends the call; muting only turns off your microphone."}), "The conversation starts after the other person answers and audio or video connects.", "Check microphone and camera access, volume and network. Bluetooth alone cannot carry a live audio or video call.", "Keep the window open during the call. If the button is unavailable, complete the connection in the chat first.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.PROFILE, new HelpContent("Name and profile", ListUtils.asList(new String[]{"Open your profile using the person icon. Extra actions are collected here and in Settings.", "Use a name your friends recognize. Local messaging does not require a phone number.", "Start through Nearby or an invitation. Check with the other person that you selected them."}), "A name helps identify someone. In the current version it is not a unique address for finding everyone on the internet.", "If names match, verify the invitation or compare the two screens. Unique @name search is planned.", "A local browser profile does not automatically transfer history and permissions from the phone app.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.DEVICES, new HelpContent("Connect your own device", ListUtils.asList(new String[]{"Open Devices and choose the linking action for your second device.", "Follow the prompts on both screens. Check which device you are linking and the access you are granting.", "When finished, check the device list and available actions. Moving the primary profile is a separate operation."}), "The device receives only the access you confirmed. A profile name alone does not link a second phone.", "Do not delete the app to try again. Return to linking and create a new invitation if the old one expired.", "An installed web app remains a browser client. Check available features in the device card; they can differ from the native app.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.GROUPS, new HelpContent("Chat in a group", ListUtils.asList(new String[]{"Open Groups and choose your group or an available create or join action.", "To join, use an invitation from a member who can invite people.", "Check the members and available actions, then open the group conversation."}), "Group access depends on invitations and roles. A group does not automatically appear for everyone nearby.", "If an invitation fails, request a new one. For an unavailable action, check your role and the client's supported features.", "Some group actions currently require the native app. An unavailable browser send action does not mean a message was sent.", CollectionsKt.emptyList())),
            new Pair(HelpTopic.SETTINGS, new HelpContent("Make the app comfortable", ListUtils.asList(new String[]{"Open Settings and choose a light, dark or system theme.", "Increase the text size if reading is difficult. Open extra text settings when needed.", "Return to a chat and check readability. Change system permissions only for the action you need."}), "You can adjust the appearance. Appearance settings do not add connection capabilities.", "If the text is uncomfortable, return to the regular size. For a permission issue, open ChatOffline's system settings.", "Theme and text size are stored for this browser. Adding to the home screen does not guarantee background transfers or Bluetooth access.", CollectionsKt.emptyList()))
    });

    /**
     * Russian headings. The six strings go to help, topic, outcome, recovery, close and browser in
     * constructor order, so the fifth, the back-navigation text, is stored as close.
     */
    public static final HelpLabels ruLabels = new HelpLabels("Помощь", "Тема", "Что получится", "Если не получается", "Вернуться", "В браузере и установленной веб-версии");
    /**
     * English headings in the same order as ruLabels. Here "Go back" fills close, and the last
     * string heads the section that shows browserNote and browserSteps.
     */
    public static final HelpLabels enLabels = new HelpLabels("Help", "Topic", "What to expect", "If it doesn't work", "Go back", "In the browser and installed web app");

    /**
     * MapsKt.getValue throws NoSuchElementException when the chosen map has no entry for the
     * topic, so an unknown topic fails rather than returning null. The prefix test is
     * case-sensitive: "ru" and "ru-RU" select Russian, while "RU" or "en-US" fall back to English.
     */
    public static HelpContent findEntry(HelpTopic helpTopic, String language) {
        // Russian texts for languages starting with "ru", English otherwise
        return (HelpContent) MapsKt.getValue(StringsKt.startsWith(language, "ru", false) ? (Map) ruTopics : (Map) enTopics, helpTopic);
    }
}
