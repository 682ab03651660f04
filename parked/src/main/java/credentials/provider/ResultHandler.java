/*
 * Function object with two behaviours chosen by the int given at construction. With 0, data is a
 * CredentialProvider, and invoke posts the given ProviderResult to its executor for delivery to
 * the callback, then returns Unit. With any other value, data is a list of search terms, and
 * invoke acts as a predicate on a LocalConversationSearchItem that tests its text and attachment
 * name.
 */
package credentials.provider;

import functions.Function1;

import runtime.Intrinsics;

import text.StringsKt;

import core.Unit;

import app.chat.action.LocalConversationSearchItem;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;

import response.ProviderResult;

public final /* synthetic */ class ResultHandler implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object data;

    public /* synthetic */ ResultHandler(Object obj, int i) {
        this.$r8$classId = i;
        this.data = obj;
    }

    @Override // functions.Function1
    public final Object invoke(Object obj) {
        int i = 1;
        switch (this.$r8$classId) {
            case 0:
                ProviderResult providerResult = (ProviderResult) obj;
                Intrinsics.checkNotNullParameter(providerResult, "e");
                CredentialProvider credentialProvider = (CredentialProvider) this.data;
                Executor executor = credentialProvider.executor;
                if (executor != null) {
                    // Delivery happens later on the executor rather than on the calling thread; id
                    // 1 selects ResultDeliveryTask's branch that forwards the result unchanged.
                    executor.execute(new ResultDeliveryTask(credentialProvider, providerResult, i));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("executor");
                throw null;
            default:
                LocalConversationSearchItem localConversationSearchItem = (LocalConversationSearchItem) obj;
                Intrinsics.checkNotNullParameter(localConversationSearchItem, "item");
                final StringBuilder sb = new StringBuilder();
                // Locale.ROOT keeps lowercasing independent of the device locale.
                Locale locale = Locale.ROOT;
                String lowerText = localConversationSearchItem.text.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerText, "toLowerCase(...)");
                sb.append(lowerText);
                String str = localConversationSearchItem.attachmentDisplayName;
                if (str != null) {
                    // The newline keeps text and name apart, so a term spanning both is not found:
                    // text Hi and name Doc.pdf give hi\ndoc.pdf, which contains doc but not hidoc.
                    sb.append('\n');
                    String lowerName = str.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                    sb.append(lowerName);
                }
                final String sb2 = sb.toString();
                final ArrayList arrayList = (ArrayList) this.data;
                // Every term has to occur in the lowercased item text
                if (!arrayList.isEmpty()) {
                    int size = arrayList.size();
                    for (int index = 0; index < size; index++) {
                        // The terms are not lowercased here, and the match is case-sensitive, so a
                        // term with uppercase letters will not match the lowered text.
                        if (!StringsKt.contains(sb2, (CharSequence) arrayList.get(index), false)) {
                            return false;
                        }
                    }
                }
                // This line is reached when the list is empty or when no term was missing, so an
                // empty term list matches every item.
                return true;
        }
    }
}
