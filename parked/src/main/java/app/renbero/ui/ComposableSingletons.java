/*
 * Holds a large set of shared `M0.f_2` instances in public static final fields, plus one
 * `actionButton` method that draws a labelled button using `lambda1` as its content. Every field,
 * and the three unnamed instances in the static blocks, is built when the class first initializes,
 * because static initializers run once, in textual order. `actionButton` runs in a fixed order: it
 * checks `onClick` for null and combines flags into `dirty`. It then either builds the button or
 * takes the skip path. Finally it hands a callback that captures `onClick` and `changed` to the
 * scope returned by the composer.
 */
package app.renbero.ui;

import P5.j8_2;
import app.browser.DispatchFunction;
import app.browser.RemoteDescriptionAction;
import app.renbero.chat.ButtonLabelLambda;
import app.renbero.chat.ScreenContentLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shared composable lambda instances, plus a text button labelled from a string resource.
 */
public abstract class ComposableSingletons {
    /**
     * `lambda1` is the only field that this file's own code reads: `actionButton` passes it as the
     * content argument of `B0.z2_2.g`. Each field is public static final, so every reader gets the
     * same instance for as long as the class is loaded. Changing what this field wraps changes
     * every button that `actionButton` draws. Every `M0.f_2` in this class is built with the same
     * three-argument shape: an int, a lambda object and `false`. The third argument is `false` for
     * every field listed here.
     */
    public static final M0.f_2 lambda1 = new M0.f_2(399838114, new DispatchFunction(15), false);
    /**
     * Several wrapper classes recur with different int arguments. For example, `ButtonLabelLambda`
     * appears here with 10 and on the next line with 11, so the class alone does not identify the
     * behaviour; the pair of class and argument does. The arguments do not follow field order.
     * `ButtonLabelLambda(18)` sits at `lambda12` while 12 through 17 appear later, at `lambda22`
     * to `lambda29`. Keep the exact class and argument when moving or copying an entry.
     */
    public static final M0.f_2 lambda2 = new M0.f_2(667348012, new ButtonLabelLambda(10), false);
    public static final M0.f_2 lambda3 = new M0.f_2(1991680123, new ButtonLabelLambda(11), false);
    public static final M0.f_2 lambda4 = new M0.f_2(881602880, new DispatchFunction(19), false);
    /**
     * `ButtonLabelContent` instances are spread across the class rather than grouped. Arguments 0
     * through 29 are used, each on a different field, starting with 1 here. Argument 0 only
     * appears later, at `lambda40`.
     */
    public static final M0.f_2 lambda5 = new M0.f_2(220426403, new ButtonLabelContent(1), false);
    public static final M0.f_2 lambda6 = new M0.f_2(1593265458, new ButtonLabelContent(7), false);
    public static final M0.f_2 lambda7 = new M0.f_2(-39075657, new DispatchFunction(28), false);
    public static final M0.f_2 lambda8 = new M0.f_2(2042032712, new DispatchFunction(29), false);
    public static final M0.f_2 lambda9 = new M0.f_2(-1264629148, new ButtonLabelContent(9), false);
    public static final M0.f_2 lambda10 = new M0.f_2(108209907, new ButtonLabelContent(11), false);
    /**
     * `CallbackLambda` enters the list here with argument 0. Its later arguments run up to 29 and
     * are interleaved with the other wrapper classes. Arguments 15 and 24 are used only by the
     * unnamed instances built in the static blocks, not by any field.
     */
    public static final M0.f_2 lambda11 = new M0.f_2(-1524131208, new CallbackLambda(0), false);
    public static final M0.f_2 lambda12 = new M0.f_2(1731533927, new ButtonLabelLambda(18), false);
    public static final M0.f_2 lambda13 = new M0.f_2(-1239101258, new ButtonLabelLambda(28), false);
    public static final M0.f_2 lambda14 = new M0.f_2(1945788795, new DispatchFunction(25), false);
    public static final M0.f_2 lambda15 = new M0.f_2(-1772156086, new ButtonLabelContent(10), false);
    public static final M0.f_2 lambda16 = new M0.f_2(-399317031, new ButtonLabelContent(12), false);
    public static final M0.f_2 lambda17 = new M0.f_2(-2031658146, new CallbackLambda(1), false);
    public static final M0.f_2 lambda18 = new M0.f_2(-1708187351, new ButtonLabelContent(13), false);
    public static final M0.f_2 lambda19 = new M0.f_2(281075130, new ButtonLabelContent(14), false);
    public static final M0.f_2 lambda20 = new M0.f_2(1820701333, new CallbackLambda(2), false);
    public static final M0.f_2 lambda21 = new M0.f_2(2056379508, new DispatchFunction(16), false);
    public static final M0.f_2 lambda22 = new M0.f_2(-381581673, new ButtonLabelLambda(12), false);
    public static final M0.f_2 lambda23 = new M0.f_2(-773243928, new ButtonLabelLambda(13), false);
    public static final M0.f_2 lambda24 = new M0.f_2(163789059, new DispatchFunction(17), false);
    public static final M0.f_2 lambda25 = new M0.f_2(480040463, new DispatchFunction(18), false);
    public static final M0.f_2 lambda26 = new M0.f_2(-599258023, new ButtonLabelLambda(14), false);
    public static final M0.f_2 lambda27 = new M0.f_2(412853612, new ButtonLabelLambda(15), false);
    public static final M0.f_2 lambda28 = new M0.f_2(1568303078, new ButtonLabelLambda(16), false);
    public static final M0.f_2 lambda29 = new M0.f_2(-685210814, new ButtonLabelLambda(17), false);
    public static final M0.f_2 lambda30 = new M0.f_2(-1022595183, new ButtonLabelLambda(19), false);
    public static final M0.f_2 lambda31 = new M0.f_2(-154323192, new ButtonLabelLambda(20), false);
    public static final M0.f_2 lambda32 = new M0.f_2(-2091249985, new ButtonLabelLambda(21), false);
    public static final M0.f_2 lambda33 = new M0.f_2(410762122, new ButtonLabelLambda(22), false);
    public static final M0.f_2 lambda34 = new M0.f_2(649253217, new ButtonLabelLambda(23), false);
    public static final M0.f_2 lambda35 = new M0.f_2(120489093, new ButtonLabelLambda(24), false);
    public static final M0.f_2 lambda36 = new M0.f_2(1107120110, new ButtonLabelLambda(25), false);
    public static final M0.f_2 lambda37 = new M0.f_2(743368174, new ButtonLabelLambda(26), false);
    public static final M0.f_2 lambda38 = new M0.f_2(-814906409, new ButtonLabelLambda(27), false);
    public static final M0.f_2 lambda39 = new M0.f_2(-949489098, new ButtonLabelLambda(29), false);
    /**
     * `ButtonLabelContent(0)` appears here, well after arguments 1, 7, 9 and 10 were used in
     * earlier fields. This confirms that the argument is not derived from the field's position.
     */
    public static final M0.f_2 lambda40 = new M0.f_2(-2017748087, new ButtonLabelContent(0), false);
    public static final M0.f_2 lambda41 = new M0.f_2(-570048014, new DispatchFunction(20), false);
    public static final M0.f_2 lambda42 = new M0.f_2(1555431735, new DispatchFunction(21), false);
    public static final M0.f_2 lambda43 = new M0.f_2(-691614175, new ButtonLabelContent(2), false);
    public static final M0.f_2 lambda44 = new M0.f_2(1017640553, new DispatchFunction(22), false);
    public static final M0.f_2 lambda45 = new M0.f_2(1350824978, new DispatchFunction(23), false);
    public static final M0.f_2 lambda46 = new M0.f_2(-368960730, new ButtonLabelContent(3), false);
    public static final M0.f_2 lambda47 = new M0.f_2(1793157482, new DispatchFunction(24), false);
    public static final M0.f_2 lambda48 = new M0.f_2(-8744237, new DispatchFunction(26), false);
    public static final M0.f_2 lambda49 = new M0.f_2(1216004564, new ButtonLabelContent(4), false);
    public static final M0.f_2 lambda50 = new M0.f_2(-601917251, new ButtonLabelContent(5), false);
    public static final M0.f_2 lambda51 = new M0.f_2(-1875290869, new ButtonLabelContent(6), false);
    public static final M0.f_2 lambda52 = new M0.f_2(-1285545551, new DispatchFunction(27), false);
    public static final M0.f_2 lambda53 = new M0.f_2(290630234, new ButtonLabelContent(8), false);
    public static final M0.f_2 lambda54 = new M0.f_2(1234004028, new CallbackLambda(3), false);
    public static final M0.f_2 lambda55 = new M0.f_2(-1954935191, new CallbackLambda(6), false);
    public static final M0.f_2 lambda56 = new M0.f_2(-979670020, new CallbackLambda(7), false);
    public static final M0.f_2 lambda57 = new M0.f_2(92986195, new ButtonLabelContent(23), false);
    public static final M0.f_2 lambda58 = new M0.f_2(239590417, new ButtonLabelContent(24), false);
    public static final M0.f_2 lambda59 = new M0.f_2(291627360, new CallbackLambda(4), false);
    public static final M0.f_2 lambda60 = new M0.f_2(218063027, new CallbackLambda(5), false);
    public static final M0.f_2 lambda61 = new M0.f_2(1002135242, new ButtonLabelContent(15), false);
    public static final M0.f_2 lambda62 = new M0.f_2(-759863577, new ButtonLabelContent(16), false);
    public static final M0.f_2 lambda63 = new M0.f_2(-1582181207, new ButtonLabelContent(17), false);
    public static final M0.f_2 lambda64 = new M0.f_2(128469640, new ButtonLabelContent(18), false);
    public static final M0.f_2 lambda65 = new M0.f_2(1839120487, new ButtonLabelContent(19), false);
    public static final M0.f_2 lambda66 = new M0.f_2(-1633529179, new ButtonLabelContent(20), false);
    public static final M0.f_2 lambda67 = new M0.f_2(1766956685, new ButtonLabelContent(21), false);
    public static final M0.f_2 lambda68 = new M0.f_2(-670755542, new ButtonLabelContent(22), false);
    public static final M0.f_2 lambda69 = new M0.f_2(-1675242628, new ButtonLabelContent(25), false);
    public static final M0.f_2 lambda70 = new M0.f_2(-1623462193, new CallbackLambda(8), false);
    public static final M0.f_2 lambda71 = new M0.f_2(719868179, new CallbackLambda(9), false);
    public static final M0.f_2 lambda72 = new M0.f_2(-899607063, new ButtonLabelContent(28), false);
    public static final M0.f_2 lambda73 = new M0.f_2(987524270, new ButtonLabelContent(29), false);
    /**
     * `EventRecord` starts here with argument 0. Arguments 0 to 7 fill `lambda74` to `lambda87`,
     * mixed with other classes. From `lambda89` onward the arguments jump around, for example 9,
     * 19, 26 and then 8 at `lambda107`.
     */
    public static final M0.f_2 lambda74 = new M0.f_2(1890295205, new EventRecord(0), false);
    public static final M0.f_2 lambda75 = new M0.f_2(-1719334767, new EventRecord(1), false);
    public static final M0.f_2 lambda76 = new M0.f_2(463288535, new EventRecord(2), false);
    public static final M0.f_2 lambda77 = new M0.f_2(811797207, new EventRecord(3), false);
    public static final M0.f_2 lambda78 = new M0.f_2(943603376, new EventRecord(4), false);
    public static final M0.f_2 lambda79 = new M0.f_2(-472411507, new ButtonLabelContent(26), false);
    public static final M0.f_2 lambda80 = new M0.f_2(-1376799721, new ButtonLabelContent(27), false);
    public static final M0.f_2 lambda81 = new M0.f_2(-1809748468, new EventRecord(5), false);
    public static final M0.f_2 lambda82 = new M0.f_2(-934308769, new EventRecord(6), false);
    public static final M0.f_2 lambda83 = new M0.f_2(-1851719001, new CallbackLambda(10), false);
    public static final M0.f_2 lambda84 = new M0.f_2(1131645338, new CallbackLambda(11), false);
    public static final M0.f_2 lambda85 = new M0.f_2(1733839111, new CallbackLambda(12), false);
    public static final M0.f_2 lambda86 = new M0.f_2(600981118, new CallbackLambda(13), false);
    public static final M0.f_2 lambda87 = new M0.f_2(-1206009305, new EventRecord(7), false);
    /**
     * `lambda88` is the last field set before the first static block. Because static
     * initialization follows source order, this field already holds its value when that block
     * runs.
     */
    public static final M0.f_2 lambda88 = new M0.f_2(-237418753, new CallbackLambda(14), false);

    static {
        // The instance built here goes through the same constructor as the fields but is not
        // stored anywhere in this class. Its construction still happens during class
        // initialization, between `lambda88` and `lambda89`, so any side effect of the `M0.f_2` or
        // `CallbackLambda` constructors occurs at that point in the sequence.
        new M0.f_2(-1815887703, new CallbackLambda(15), false);
    }

    /**
     * Initialization resumes here after the first static block. None of the field initializers
     * reads another field of this class, so reordering entries would not change any field's value.
     * It would only change the order in which the constructors run.
     */
    public static final M0.f_2 lambda89 = new M0.f_2(874655291, new EventRecord(9), false);
    public static final M0.f_2 lambda90 = new M0.f_2(-1696856515, new EventRecord(19), false);
    public static final M0.f_2 lambda91 = new M0.f_2(-1709990922, new EventRecord(26), false);
    public static final M0.f_2 lambda92 = new M0.f_2(-1707579010, new EventRecord(27), false);
    public static final M0.f_2 lambda93 = new M0.f_2(-705753776, new EventRecord(28), false);
    public static final M0.f_2 lambda94 = new M0.f_2(-617024791, new CallbackLambda(19), false);
    public static final M0.f_2 lambda95 = new M0.f_2(-508072438, new EventRecord(29), false);
    /**
     * `StringTextLambda` is a separate wrapper class from `StringText`, which appears further
     * down. Both take an int argument and both use values from 0 to 29 across their entries, so
     * the class name matters when matching an entry.
     */
    public static final M0.f_2 lambda96 = new M0.f_2(-558161959, new StringTextLambda(0), false);
    public static final M0.f_2 lambda97 = new M0.f_2(-1724185314, new CallbackLambda(20), false);
    public static final M0.f_2 lambda98 = new M0.f_2(1620784317, new EventRecord(17), false);
    public static final M0.f_2 lambda99 = new M0.f_2(1457881328, new CallbackLambda(18), false);
    public static final M0.f_2 lambda100 = new M0.f_2(-113957557, new StringTextLambda(1), false);
    public static final M0.f_2 lambda101 = new M0.f_2(807569500, new StringTextLambda(2), false);
    public static final M0.f_2 lambda102 = new M0.f_2(-1756392265, new CallbackLambda(21), false);
    public static final M0.f_2 lambda103 = new M0.f_2(1501458454, new CallbackLambda(22), false);
    public static final M0.f_2 lambda104 = new M0.f_2(-1968716811, new StringTextLambda(3), false);
    public static final M0.f_2 lambda105 = new M0.f_2(1348992867, new StringTextLambda(4), false);
    public static final M0.f_2 lambda106 = new M0.f_2(-82350038, new StringTextLambda(5), false);
    public static final M0.f_2 lambda107 = new M0.f_2(633999201, new EventRecord(8), false);
    public static final M0.f_2 lambda108 = new M0.f_2(-416942892, new EventRecord(10), false);
    public static final M0.f_2 lambda109 = new M0.f_2(-2012000801, new EventRecord(11), false);
    public static final M0.f_2 lambda110 = new M0.f_2(-851412411, new CallbackLambda(16), false);
    public static final M0.f_2 lambda111 = new M0.f_2(1009862939, new EventRecord(12), false);
    public static final M0.f_2 lambda112 = new M0.f_2(2030893928, new EventRecord(13), false);
    public static final M0.f_2 lambda113 = new M0.f_2(1199938500, new EventRecord(14), false);
    public static final M0.f_2 lambda114 = new M0.f_2(1330700412, new EventRecord(15), false);
    public static final M0.f_2 lambda115 = new M0.f_2(-515279990, new EventRecord(16), false);
    public static final M0.f_2 lambda116 = new M0.f_2(-667869250, new EventRecord(18), false);
    public static final M0.f_2 lambda117 = new M0.f_2(-1864894792, new CallbackLambda(17), false);
    public static final M0.f_2 lambda118 = new M0.f_2(1571019022, new EventRecord(20), false);
    public static final M0.f_2 lambda119 = new M0.f_2(1913851895, new EventRecord(21), false);
    public static final M0.f_2 lambda120 = new M0.f_2(1825846820, new EventRecord(22), false);
    public static final M0.f_2 lambda121 = new M0.f_2(2063327821, new EventRecord(23), false);
    public static final M0.f_2 lambda122 = new M0.f_2(1984067094, new EventRecord(24), false);
    public static final M0.f_2 lambda123 = new M0.f_2(-1313982735, new EventRecord(25), false);
    public static final M0.f_2 lambda124 = new M0.f_2(-1887685933, new StringTextLambda(6), false);
    public static final M0.f_2 lambda125 = new M0.f_2(412366764, new CallbackLambda(23), false);
    public static final M0.f_2 lambda126 = new M0.f_2(75946296, new StringTextLambda(7), false);
    public static final M0.f_2 lambda127 = new M0.f_2(-685901215, new StringTextLambda(8), false);
    public static final M0.f_2 lambda128 = new M0.f_2(-2065686528, new StringTextLambda(9), false);
    public static final M0.f_2 lambda129 = new M0.f_2(-415109544, new StringTextLambda(10), false);

    static {
        // This is the second unnamed instance built during class initialization. It takes
        // `CallbackLambda(24)` and runs after `lambda129` is set and before `lambda130`.
        new M0.f_2(567215786, new CallbackLambda(24), false);
    }

    public static final M0.f_2 lambda130 = new M0.f_2(1757449998, new CallbackLambda(25), false);
    public static final M0.f_2 lambda131 = new M0.f_2(1497856695, new StringTextLambda(11), false);
    public static final M0.f_2 lambda132 = new M0.f_2(-1110437259, new StringTextLambda(12), false);
    public static final M0.f_2 lambda133 = new M0.f_2(24274334, new StringTextLambda(13), false);
    public static final M0.f_2 lambda134 = new M0.f_2(-43856768, new CallbackLambda(26), false);
    public static final M0.f_2 lambda135 = new M0.f_2(-487448717, new CallbackLambda(28), false);
    /**
     * `MessageActionHandler` first appears here with argument 8. Its 0 to 7 entries come later, at
     * `lambda157` to `lambda163`.
     */
    public static final M0.f_2 lambda136 = new M0.f_2(440552059, new MessageActionHandler(8), false);
    public static final M0.f_2 lambda137 = new M0.f_2(503888388, new MessageActionHandler(15), false);
    public static final M0.f_2 lambda138 = new M0.f_2(796236610, new StringTextLambda(25), false);
    /**
     * `ButtonContent2` starts with argument 1 here. Argument 0 is used at `lambda193`, and
     * arguments 15 to 29 are not in ascending field order, for example 24 to 29 at `lambda225` to
     * `lambda230` and then 18 at `lambda231`.
     */
    public static final M0.f_2 lambda139 = new M0.f_2(390151356, new ButtonContent2(1), false);
    /**
     * `ContactsSyncer` entries begin here with argument 4. They are used only as the lambda
     * argument to `M0.f_2`, the same as every other wrapper in this class, and none of these
     * initializers passes them anything else.
     */
    public static final M0.f_2 lambda140 = new M0.f_2(696065828, new ContactsSyncer(4), false);
    public static final M0.f_2 lambda141 = new M0.f_2(-1098667109, new ContactsSyncer(8), false);
    public static final M0.f_2 lambda142 = new M0.f_2(-1229393217, new ContactsSyncer(9), false);
    public static final M0.f_2 lambda143 = new M0.f_2(-333904778, new ContactsSyncer(10), false);
    public static final M0.f_2 lambda144 = new M0.f_2(-1557302628, new MessageActionHandler(5), false);
    public static final M0.f_2 lambda145 = new M0.f_2(-2015938147, new MessageActionHandler(13), false);
    public static final M0.f_2 lambda146 = new M0.f_2(1820393630, new MessageActionHandler(20), false);
    public static final M0.f_2 lambda147 = new M0.f_2(1361758111, new MessageActionHandler(26), false);
    public static final M0.f_2 lambda148 = new M0.f_2(1496132595, new ContactsSyncer(2), false);
    public static final M0.f_2 lambda149 = new M0.f_2(-1870833925, new ContactsSyncer(7), false);
    public static final M0.f_2 lambda150 = new M0.f_2(-1520583756, new ContactsSyncer(11), false);
    public static final M0.f_2 lambda151 = new M0.f_2(874467061, new ContactsSyncer(12), false);
    public static final M0.f_2 lambda152 = new M0.f_2(1369601399, new ContactsSyncer(13), false);
    public static final M0.f_2 lambda153 = new M0.f_2(-530315080, new CallbackLambda(27), false);
    public static final M0.f_2 lambda154 = new M0.f_2(352562837, new StringTextLambda(14), false);
    public static final M0.f_2 lambda155 = new M0.f_2(372604752, new StringTextLambda(15), false);
    public static final M0.f_2 lambda156 = new M0.f_2(1970129461, new CallbackLambda(29), false);
    public static final M0.f_2 lambda157 = new M0.f_2(-978358242, new MessageActionHandler(0), false);
    public static final M0.f_2 lambda158 = new M0.f_2(-121708099, new MessageActionHandler(1), false);
    public static final M0.f_2 lambda159 = new M0.f_2(1835427875, new MessageActionHandler(2), false);
    public static final M0.f_2 lambda160 = new M0.f_2(734942044, new MessageActionHandler(3), false);
    public static final M0.f_2 lambda161 = new M0.f_2(1591592187, new MessageActionHandler(4), false);
    public static final M0.f_2 lambda162 = new M0.f_2(517911216, new MessageActionHandler(6), false);
    public static final M0.f_2 lambda163 = new M0.f_2(370276313, new MessageActionHandler(7), false);
    public static final M0.f_2 lambda164 = new M0.f_2(1102451768, new MessageActionHandler(9), false);
    public static final M0.f_2 lambda165 = new M0.f_2(-1104588144, new StringTextLambda(16), false);
    public static final M0.f_2 lambda166 = new M0.f_2(-192061161, new MessageActionHandler(10), false);
    public static final M0.f_2 lambda167 = new M0.f_2(-1246169688, new MessageActionHandler(11), false);
    public static final M0.f_2 lambda168 = new M0.f_2(-766512006, new StringTextLambda(17), false);
    public static final M0.f_2 lambda169 = new M0.f_2(400059475, new MessageActionHandler(12), false);
    public static final M0.f_2 lambda170 = new M0.f_2(-11850503, new StringTextLambda(18), false);
    public static final M0.f_2 lambda171 = new M0.f_2(753251776, new MessageActionHandler(14), false);
    public static final M0.f_2 lambda172 = new M0.f_2(1214395288, new StringTextLambda(19), false);
    public static final M0.f_2 lambda173 = new M0.f_2(-1149446374, new StringTextLambda(20), false);
    public static final M0.f_2 lambda174 = new M0.f_2(1979497567, new MessageActionHandler(16), false);
    public static final M0.f_2 lambda175 = new M0.f_2(-1701482320, new MessageActionHandler(17), false);
    public static final M0.f_2 lambda176 = new M0.f_2(-656507910, new MessageActionHandler(18), false);
    public static final M0.f_2 lambda177 = new M0.f_2(76799417, new StringTextLambda(21), false);
    public static final M0.f_2 lambda178 = new M0.f_2(-1089223938, new MessageActionHandler(19), false);
    public static final M0.f_2 lambda179 = new M0.f_2(598165365, new StringTextLambda(22), false);
    public static final M0.f_2 lambda180 = new M0.f_2(-1765676297, new StringTextLambda(23), false);
    public static final M0.f_2 lambda181 = new M0.f_2(1363267644, new MessageActionHandler(21), false);
    public static final M0.f_2 lambda182 = new M0.f_2(1977255053, new MessageActionHandler(22), false);
    public static final M0.f_2 lambda183 = new M0.f_2(1824411156, new StringTextLambda(24), false);
    public static final M0.f_2 lambda184 = new M0.f_2(-539430506, new StringTextLambda(26), false);
    public static final M0.f_2 lambda185 = new M0.f_2(-1705453861, new MessageActionHandler(23), false);
    public static final M0.f_2 lambda186 = new M0.f_2(1748537476, new StringTextLambda(27), false);
    public static final M0.f_2 lambda187 = new M0.f_2(-1091466452, new MessageActionHandler(24), false);
    public static final M0.f_2 lambda188 = new M0.f_2(726099555, new MessageActionHandler(25), false);
    public static final M0.f_2 lambda189 = new M0.f_2(1652854308, new MessageActionHandler(27), false);
    public static final M0.f_2 lambda190 = new M0.f_2(-319550527, new StringTextLambda(28), false);
    public static final M0.f_2 lambda191 = new M0.f_2(1923783642, new MessageActionHandler(28), false);
    public static final M0.f_2 lambda192 = new M0.f_2(2074739498, new StringTextLambda(29), false);
    public static final M0.f_2 lambda193 = new M0.f_2(-379038993, new ButtonContent2(0), false);
    public static final M0.f_2 lambda194 = new M0.f_2(125293459, new ButtonContent2(2), false);
    public static final M0.f_2 lambda195 = new M0.f_2(-1144937863, new MessageActionHandler(29), false);
    public static final M0.f_2 lambda196 = new M0.f_2(-1277261608, new ContactsSyncer(0), false);
    public static final M0.f_2 lambda197 = new M0.f_2(610602908, new ContactsSyncer(1), false);
    public static final M0.f_2 lambda198 = new M0.f_2(1868293565, new ButtonContent2(3), false);
    public static final M0.f_2 lambda199 = new M0.f_2(1808104859, new ButtonContent2(4), false);
    public static final M0.f_2 lambda200 = new M0.f_2(-266128295, new ButtonContent2(5), false);
    public static final M0.f_2 lambda201 = new M0.f_2(427760659, new ContactsSyncer(3), false);
    public static final M0.f_2 lambda202 = new M0.f_2(-1681878875, new ButtonContent2(6), false);
    public static final M0.f_2 lambda203 = new M0.f_2(770612707, new ButtonContent2(7), false);
    public static final M0.f_2 lambda204 = new M0.f_2(-1866915202, new ContactsSyncer(5), false);
    public static final M0.f_2 lambda205 = new M0.f_2(2086452365, new ContactsSyncer(6), false);
    public static final M0.f_2 lambda206 = new M0.f_2(2027423621, new ButtonContent2(8), false);
    public static final M0.f_2 lambda207 = new M0.f_2(119670415, new ButtonContent2(9), false);
    public static final M0.f_2 lambda208 = new M0.f_2(1073529724, new ButtonContent2(10), false);
    public static final M0.f_2 lambda209 = new M0.f_2(-449730258, new ButtonContent2(11), false);
    public static final M0.f_2 lambda210 = new M0.f_2(-1155623159, new ContactsSyncer(14), false);
    public static final M0.f_2 lambda211 = new M0.f_2(-603020548, new ContactsSyncer(15), false);
    public static final M0.f_2 lambda212 = new M0.f_2(-710557893, new ButtonContent2(12), false);
    public static final M0.f_2 lambda213 = new M0.f_2(1909245816, new ButtonContent2(13), false);
    public static final M0.f_2 lambda214 = new M0.f_2(1207546420, new ButtonContent2(14), false);
    public static final M0.f_2 lambda215 = new M0.f_2(1249233612, new ContactsSyncer(18), false);
    public static final M0.f_2 lambda216 = new M0.f_2(-231947567, new ContactsSyncer(19), false);
    public static final M0.f_2 lambda217 = new M0.f_2(393891142, new ContactsSyncer(20), false);
    public static final M0.f_2 lambda218 = new M0.f_2(1781820208, new ButtonContent2(16), false);
    public static final M0.f_2 lambda219 = new M0.f_2(-503014232, new ContactsSyncer(21), false);
    public static final M0.f_2 lambda220 = new M0.f_2(1696536123, new ButtonContent2(17), false);
    public static final M0.f_2 lambda221 = new M0.f_2(-1411453831, new ButtonContent2(15), false);
    public static final M0.f_2 lambda222 = new M0.f_2(1584277396, new ContactsSyncer(16), false);
    public static final M0.f_2 lambda223 = new M0.f_2(-2117201229, new ContactsSyncer(17), false);
    public static final M0.f_2 lambda224 = new M0.f_2(-813001415, new ContactsSyncer(22), false);
    public static final M0.f_2 lambda225 = new M0.f_2(2116410730, new ButtonContent2(24), false);
    public static final M0.f_2 lambda226 = new M0.f_2(-924676205, new ButtonContent2(25), false);
    public static final M0.f_2 lambda227 = new M0.f_2(-1064950235, new ButtonContent2(26), false);
    public static final M0.f_2 lambda228 = new M0.f_2(-1699620530, new ButtonContent2(27), false);
    public static final M0.f_2 lambda229 = new M0.f_2(-651079156, new ButtonContent2(28), false);
    public static final M0.f_2 lambda230 = new M0.f_2(-2107644145, new ButtonContent2(29), false);
    public static final M0.f_2 lambda231 = new M0.f_2(-1181818343, new ButtonContent2(18), false);
    public static final M0.f_2 lambda232 = new M0.f_2(-133276969, new ButtonContent2(19), false);
    public static final M0.f_2 lambda233 = new M0.f_2(-1774951904, new ButtonContent2(20), false);
    public static final M0.f_2 lambda234 = new M0.f_2(-1277595613, new ButtonContent2(21), false);
    public static final M0.f_2 lambda235 = new M0.f_2(-1811995781, new ButtonContent2(22), false);
    public static final M0.f_2 lambda236 = new M0.f_2(594207798, new ButtonContent2(23), false);
    /**
     * `ContentRenderer` entries start at argument 0 here and run up to 29 by `lambda284`. They are
     * interleaved with `ContactsSyncer`, `StringText` and `ListLambda` entries.
     */
    public static final M0.f_2 lambda237 = new M0.f_2(434695960, new ContentRenderer(0), false);
    public static final M0.f_2 lambda238 = new M0.f_2(1807535015, new ContentRenderer(1), false);
    public static final M0.f_2 lambda239 = new M0.f_2(578221931, new ContactsSyncer(23), false);
    public static final M0.f_2 lambda240 = new M0.f_2(1425127704, new ContactsSyncer(24), false);
    public static final M0.f_2 lambda241 = new M0.f_2(-1538969966, new ContactsSyncer(25), false);
    public static final M0.f_2 lambda242 = new M0.f_2(-774259242, new ContactsSyncer(26), false);
    public static final M0.f_2 lambda243 = new M0.f_2(-2086507623, new ContactsSyncer(27), false);
    public static final M0.f_2 lambda244 = new M0.f_2(375887355, new ContactsSyncer(28), false);
    public static final M0.f_2 lambda245 = new M0.f_2(-320681358, new ContentRenderer(2), false);
    public static final M0.f_2 lambda246 = new M0.f_2(-639710413, new ContentRenderer(3), false);
    public static final M0.f_2 lambda247 = new M0.f_2(590210104, new ContentRenderer(4), false);
    public static final M0.f_2 lambda248 = new M0.f_2(-319824411, new ContactsSyncer(29), false);
    /**
     * `StringText` begins here. Argument 21 is used only by the unnamed instance in the third
     * static block, and argument 9 appears at `lambda271` before 5 at `lambda272`.
     */
    public static final M0.f_2 lambda249 = new M0.f_2(539776178, new StringText(0), false);
    public static final M0.f_2 lambda250 = new M0.f_2(1928186427, new ContentRenderer(5), false);
    public static final M0.f_2 lambda251 = new M0.f_2(-1263490184, new StringText(1), false);
    public static final M0.f_2 lambda252 = new M0.f_2(1590062961, new ContentRenderer(6), false);
    public static final M0.f_2 lambda253 = new M0.f_2(-1824555288, new ContentRenderer(7), false);
    public static final M0.f_2 lambda254 = new M0.f_2(-539492759, new ContentRenderer(8), false);
    public static final M0.f_2 lambda255 = new M0.f_2(1798346727, new ContentRenderer(9), false);
    public static final M0.f_2 lambda256 = new M0.f_2(-325296039, new StringText(2), false);
    public static final M0.f_2 lambda257 = new M0.f_2(1925678127, new ContentRenderer(10), false);
    public static final M0.f_2 lambda258 = new M0.f_2(280801356, new ContentRenderer(11), false);
    public static final M0.f_2 lambda259 = new M0.f_2(2037465678, new ContentRenderer(12), false);
    public static final M0.f_2 lambda260 = new M0.f_2(-996450471, new ContentRenderer(13), false);
    public static final M0.f_2 lambda261 = new M0.f_2(135407841, new StringText(3), false);
    public static final M0.f_2 lambda262 = new M0.f_2(676139763, new StringText(4), false);
    public static final M0.f_2 lambda263 = new M0.f_2(-996663410, new ContentRenderer(14), false);
    public static final M0.f_2 lambda264 = new M0.f_2(-234762176, new ContentRenderer(15), false);
    public static final M0.f_2 lambda265 = new M0.f_2(765937222, new ContentRenderer(16), false);
    public static final M0.f_2 lambda266 = new M0.f_2(-1444806914, new ContentRenderer(17), false);
    public static final M0.f_2 lambda267 = new M0.f_2(-1611759041, new ContentRenderer(18), false);
    public static final M0.f_2 lambda268 = new M0.f_2(-2035531199, new ContentRenderer(19), false);
    public static final M0.f_2 lambda269 = new M0.f_2(852682157, new ContentRenderer(20), false);
    /**
     * `ListLambda` enters with argument 1 before 0, which is at `lambda285`. Arguments 18 to 21
     * appear only near the end, at `lambda331` to `lambda334`.
     */
    public static final M0.f_2 lambda270 = new M0.f_2(802592636, new ListLambda(1), false);
    public static final M0.f_2 lambda271 = new M0.f_2(-363430719, new StringText(9), false);
    public static final M0.f_2 lambda272 = new M0.f_2(602132098, new StringText(5), false);
    public static final M0.f_2 lambda273 = new M0.f_2(-1997395690, new ContentRenderer(21), false);
    public static final M0.f_2 lambda274 = new M0.f_2(1406182181, new ContentRenderer(22), false);
    public static final M0.f_2 lambda275 = new M0.f_2(1844202282, new StringText(6), false);
    public static final M0.f_2 lambda276 = new M0.f_2(2037133483, new StringText(7), false);
    public static final M0.f_2 lambda277 = new M0.f_2(1016798283, new ContentRenderer(23), false);
    public static final M0.f_2 lambda278 = new M0.f_2(-717981845, new ContentRenderer(24), false);
    public static final M0.f_2 lambda279 = new M0.f_2(344113740, new StringText(8), false);
    public static final M0.f_2 lambda280 = new M0.f_2(-2121099217, new ContentRenderer(25), false);
    public static final M0.f_2 lambda281 = new M0.f_2(983838543, new ContentRenderer(26), false);
    public static final M0.f_2 lambda282 = new M0.f_2(-1681803419, new ContentRenderer(27), false);
    public static final M0.f_2 lambda283 = new M0.f_2(-1782596047, new ContentRenderer(28), false);
    public static final M0.f_2 lambda284 = new M0.f_2(-389294068, new ContentRenderer(29), false);
    public static final M0.f_2 lambda285 = new M0.f_2(1300935381, new ListLambda(0), false);
    public static final M0.f_2 lambda286 = new M0.f_2(884429001, new StringText(10), false);
    public static final M0.f_2 lambda287 = new M0.f_2(-594711470, new ListLambda(2), false);
    public static final M0.f_2 lambda288 = new M0.f_2(-1288296233, new ListLambda(3), false);
    public static final M0.f_2 lambda289 = new M0.f_2(-1828725739, new ListLambda(11), false);
    public static final M0.f_2 lambda290 = new M0.f_2(-1464008784, new StringText(17), false);
    public static final M0.f_2 lambda291 = new M0.f_2(413260111, new StringText(11), false);
    public static final M0.f_2 lambda292 = new M0.f_2(1395838753, new StringText(12), false);
    public static final M0.f_2 lambda293 = new M0.f_2(182403488, new StringText(13), false);
    public static final M0.f_2 lambda294 = new M0.f_2(1109362291, new StringText(14), false);
    public static final M0.f_2 lambda295 = new M0.f_2(-716757598, new ListLambda(4), false);
    public static final M0.f_2 lambda296 = new M0.f_2(1755048843, new ListLambda(5), false);
    public static final M0.f_2 lambda297 = new M0.f_2(-627662194, new StringText(15), false);
    public static final M0.f_2 lambda298 = new M0.f_2(-1785773343, new StringText(16), false);
    public static final M0.f_2 lambda299 = new M0.f_2(-1572317932, new ListLambda(6), false);
    public static final M0.f_2 lambda300 = new M0.f_2(1903475645, new ListLambda(7), false);
    public static final M0.f_2 lambda301 = new M0.f_2(1944161784, new ListLambda(8), false);
    public static final M0.f_2 lambda302 = new M0.f_2(-381941452, new ListLambda(9), false);
    public static final M0.f_2 lambda303 = new M0.f_2(1139833866, new ListLambda(10), false);
    public static final M0.f_2 lambda304 = new M0.f_2(2094684655, new StringText(18), false);
    public static final M0.f_2 lambda305 = new M0.f_2(-68959762, new StringText(19), false);
    public static final M0.f_2 lambda306 = new M0.f_2(1335520833, new StringText(20), false);
    public static final M0.f_2 lambda307 = new M0.f_2(-232608569, new ListLambda(12), false);
    public static final M0.f_2 lambda308 = new M0.f_2(128265904, new ListLambda(13), false);
    public static final M0.f_2 lambda309 = new M0.f_2(1169663856, new ListLambda(14), false);
    public static final M0.f_2 lambda310 = new M0.f_2(392930677, new ListLambda(15), false);
    public static final M0.f_2 lambda311 = new M0.f_2(1089432861, new ListLambda(16), false);
    public static final M0.f_2 lambda312 = new M0.f_2(1863629161, new ListLambda(17), false);

    static {
        // The third and last unnamed instance, built with `StringText(21)`, runs after `lambda312`
        // and before `lambda313`. Like the other two static blocks, it goes through `M0.f_2` with
        // `false` as the third argument.
        new M0.f_2(2139386534, new StringText(21), false);
    }

    public static final M0.f_2 lambda313 = new M0.f_2(-619859958, new StringText(22), false);
    public static final M0.f_2 lambda314 = new M0.f_2(-248593035, new ListLambda(22), false);
    public static final M0.f_2 lambda315 = new M0.f_2(568917781, new ListLambda(25), false);
    public static final M0.f_2 lambda316 = new M0.f_2(-1278729483, new ListLambda(26), false);
    public static final M0.f_2 lambda317 = new M0.f_2(2143827251, new ListLambda(27), false);
    /**
     * `LambdaSwitch` entries use arguments 0 to 11. They start here with 1, and 0 appears at
     * `lambda341`.
     */
    public static final M0.f_2 lambda318 = new M0.f_2(-1909520818, new LambdaSwitch(1), false);
    public static final M0.f_2 lambda319 = new M0.f_2(-198242451, new LambdaSwitch(2), false);
    public static final M0.f_2 lambda320 = new M0.f_2(-554913756, new ListLambda(28), false);
    public static final M0.f_2 lambda321 = new M0.f_2(-287070593, new LambdaSwitch(4), false);
    public static final M0.f_2 lambda322 = new M0.f_2(-721034274, new StringText(28), false);
    public static final M0.f_2 lambda323 = new M0.f_2(1154163018, new LambdaSwitch(3), false);
    public static final M0.f_2 lambda324 = new M0.f_2(-849534869, new ListLambda(29), false);
    /**
     * `ToggleLambda` entries take arguments 0 to 28 from here to the last field, with 2 and 4
     * placed late, at `lambda363` and `lambda364`, after 21 had already been used.
     */
    public static final M0.f_2 lambda325 = new M0.f_2(-1164625042, new ToggleLambda(0), false);
    public static final M0.f_2 lambda326 = new M0.f_2(-2032552404, new ToggleLambda(1), false);
    public static final M0.f_2 lambda327 = new M0.f_2(-1764709241, new LambdaSwitch(5), false);
    public static final M0.f_2 lambda328 = new M0.f_2(2096294374, new LambdaSwitch(6), false);
    public static final M0.f_2 lambda329 = new M0.f_2(-692308539, new LambdaSwitch(7), false);
    public static final M0.f_2 lambda330 = new M0.f_2(514223296, new LambdaSwitch(8), false);
    public static final M0.f_2 lambda331 = new M0.f_2(-1228836796, new ListLambda(18), false);
    public static final M0.f_2 lambda332 = new M0.f_2(-31605866, new ListLambda(19), false);
    public static final M0.f_2 lambda333 = new M0.f_2(-1424907845, new ListLambda(20), false);
    public static final M0.f_2 lambda334 = new M0.f_2(-2065062423, new ListLambda(21), false);
    public static final M0.f_2 lambda335 = new M0.f_2(462667253, new StringText(23), false);
    public static final M0.f_2 lambda336 = new M0.f_2(1739911006, new StringText(24), false);
    public static final M0.f_2 lambda337 = new M0.f_2(-1684234691, new StringText(25), false);
    public static final M0.f_2 lambda338 = new M0.f_2(-2044278938, new StringText(26), false);
    public static final M0.f_2 lambda339 = new M0.f_2(-367255611, new StringText(27), false);
    public static final M0.f_2 lambda340 = new M0.f_2(-1176243472, new StringText(29), false);
    public static final M0.f_2 lambda341 = new M0.f_2(-1295265383, new LambdaSwitch(0), false);
    public static final M0.f_2 lambda342 = new M0.f_2(748650281, new ListLambda(23), false);
    public static final M0.f_2 lambda343 = new M0.f_2(-322568153, new ListLambda(24), false);
    public static final M0.f_2 lambda344 = new M0.f_2(-1495741174, new LambdaSwitch(9), false);
    public static final M0.f_2 lambda345 = new M0.f_2(243844012, new ToggleLambda(3), false);
    public static final M0.f_2 lambda346 = new M0.f_2(205898548, new ToggleLambda(5), false);
    public static final M0.f_2 lambda347 = new M0.f_2(-615203258, new ToggleLambda(6), false);
    public static final M0.f_2 lambda348 = new M0.f_2(1901555852, new ToggleLambda(7), false);
    public static final M0.f_2 lambda349 = new M0.f_2(-1229702433, new ToggleLambda(8), false);
    public static final M0.f_2 lambda350 = new M0.f_2(-325188657, new ToggleLambda(9), false);
    public static final M0.f_2 lambda351 = new M0.f_2(-697897586, new ToggleLambda(10), false);
    public static final M0.f_2 lambda352 = new M0.f_2(-262153311, new ToggleLambda(11), false);
    public static final M0.f_2 lambda353 = new M0.f_2(-1624010607, new ToggleLambda(13), false);
    public static final M0.f_2 lambda354 = new M0.f_2(-215860806, new ToggleLambda(12), false);
    public static final M0.f_2 lambda355 = new M0.f_2(2038431385, new ToggleLambda(14), false);
    public static final M0.f_2 lambda356 = new M0.f_2(1230459594, new ToggleLambda(15), false);
    public static final M0.f_2 lambda357 = new M0.f_2(-1741938860, new LambdaSwitch(10), false);
    public static final M0.f_2 lambda358 = new M0.f_2(-152218811, new ToggleLambda(16), false);
    public static final M0.f_2 lambda359 = new M0.f_2(1722407436, new ToggleLambda(17), false);
    public static final M0.f_2 lambda360 = new M0.f_2(2049563768, new ToggleLambda(18), false);
    public static final M0.f_2 lambda361 = new M0.f_2(2139989255, new ToggleLambda(19), false);
    public static final M0.f_2 lambda362 = new M0.f_2(-280481011, new ToggleLambda(20), false);
    public static final M0.f_2 lambda363 = new M0.f_2(1102872678, new ToggleLambda(2), false);
    public static final M0.f_2 lambda364 = new M0.f_2(-2074848008, new ToggleLambda(4), false);
    public static final M0.f_2 lambda365 = new M0.f_2(-657698525, new ToggleLambda(21), false);
    public static final M0.f_2 lambda366 = new M0.f_2(-1646673188, new LambdaSwitch(11), false);
    public static final M0.f_2 lambda367 = new M0.f_2(724226429, new ToggleLambda(22), false);
    public static final M0.f_2 lambda368 = new M0.f_2(996627253, new ToggleLambda(23), false);
    public static final M0.f_2 lambda369 = new M0.f_2(462403116, new ToggleLambda(24), false);
    public static final M0.f_2 lambda370 = new M0.f_2(459710549, new ToggleLambda(25), false);
    public static final M0.f_2 lambda371 = new M0.f_2(-1577060371, new ToggleLambda(26), false);
    public static final M0.f_2 lambda372 = new M0.f_2(-1579752938, new ToggleLambda(27), false);
    /**
     * `lambda373` is the last field initialized. Once its initializer finishes, class
     * initialization is complete, and only then can code outside the class read any field or call
     * `actionButton`.
     */
    public static final M0.f_2 lambda373 = new M0.f_2(678443438, new ToggleLambda(28), false);

    /**
     * Text button whose label comes from a string resource; the label also feeds the
     * button's semantics block.
     */
    public static final void actionButton(Function0 onClick, E0.o_2 composer, int changed) {
        // This check runs before any composer call, so a null `onClick` throws a Kotlin
        // `NullPointerException` naming the parameter. In that case nothing in the composer is
        // touched and no callback is registered.
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        // This is the first composer call on every invocation, made with a fixed constant before
        // the branch. Both the build path and the skip path therefore follow it.
        composer.Y(-78218235);
        // `dirty` adds 4 when `composer.i(onClick)` is true and 2 when it is false, then ORs in
        // the caller's `changed` bits. For example, with `changed` of 0, a true result gives
        // `dirty` = 4 and a false result gives `dirty` = 2. If `changed` is 4 and the call is
        // false, `dirty` becomes 6.
        int dirty = (composer.i(onClick) ? 4 : 2) | changed;
        // The check takes bit 0 of `dirty` and whether its low two bits differ from 2. With
        // `dirty` = 2, (2 & 3) is 2, so `P` gets (0, false). With `dirty` = 4, (4 & 3) is 0, so it
        // gets (0, true). When `P` returns false, the button is not built and only `composer.S()`
        // runs.
        if (composer.P(dirty & 1, (dirty & 3) != 2)) {
            // The label is fetched again on every pass through this branch. The comparison just
            // below therefore always sees the current string, not one captured on an earlier call.
            String label = j8_2.a(2131820978, composer);
            // This base modifier value is passed unchanged into `x1.m_2.a` together with the
            // semantics block. It is not combined with anything else before the call.
            Q0.o_2 modifier = Q0.o_2.a;
            // The result of `composer.g(label)` is one of the two conditions that force a new
            // semantics block. If it is false and a usable object is already held, the old block
            // is kept even though `label` was read again.
            boolean labelChanged = composer.g(label);
            // `M()` returns the object held from earlier. When that object equals `E0.k_2.a`, a
            // new block is created below regardless of `labelChanged`.
            Object semanticsBlock = composer.M();
            // Rebuild the remembered semantics block only when the label changed
            if (labelChanged || semanticsBlock == E0.k_2.a) {
                // The new block captures the current label, with 3 as its second argument. It is
                // later cast to `Function1` in the call below, so whatever `M()` returned or this
                // constructor built must be a `Function1`, or the cast throws
                // `ClassCastException`.
                semanticsBlock = new RemoteDescriptionAction(label, 3);
                // The block is handed to `composer.h0` only on this rebuild path. When neither
                // condition holds, the object `M()` returned is passed on as is, without a second
                // store.
                composer.h0(semanticsBlock);
            }
            // The flags argument keeps bits 1 to 3 of `dirty` (mask 0xe) and adds 0x30000. For
            // example, `dirty` = 4 gives 0x30004, which is 196612. `dirty` = 6 gives 0x30006.
            // `lambda1` is passed as the content, and the trailing 28 and the `false`/`null`
            // arguments are fixed constants for every call.
            B0.z2_2.g(onClick, x1.m_2.a(modifier, false, (Function1) semanticsBlock), false, null, lambda1, composer, dirty & 0xe | 0x30000, 28);
        } else {
            // This is the skip path taken when `P` returns false. The label is not read, the
            // semantics block is neither read nor replaced, and `B0.z2_2.g` is not called.
            composer.S();
        }
        // This call happens on both paths, after the branch, so the callback below is registered
        // whether the button was built or skipped.
        E0.s0_2 scope = composer.u();
        if (scope != null) {
            // When a scope exists, its `d` field gets a `ScreenContentLambda` that captures
            // `onClick` and the caller's original `changed` value, not `dirty`, together with the
            // constant 1. When `u()` returns null, no callback is stored and the method simply
            // returns.
            scope.d = new ScreenContentLambda(changed, 1, onClick);
        }
    }
}
