/*
 * Holds three integer ids for a connection status, a title, a detail and an optional action, as an
 * immutable value with field-by-field equality, hashing and a readable text form.
 */
package app.renbero.chat;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionStatusTexts {
   public final int title;
   public final int detail;
   public final Integer action;

   public ConnectionStatusTexts(int title, int detail, Integer action) {
      this.title = title;
      this.detail = detail;
      this.action = action;
   }

   @Override
   public final boolean equals(Object other) {
      if(this != other) {
         if(other instanceof ConnectionStatusTexts) {
            ConnectionStatusTexts texts = (ConnectionStatusTexts)other;
            // action may be null, and areEqual treats two null actions as equal.
            if(this.title == texts.title && this.detail == texts.detail && Intrinsics.areEqual(this.action, texts.action)) {
               return true;
            }

            return false;
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      int titleHash = Integer.hashCode(this.title);
      // A null action adds 0 to the hash, which keeps hashing consistent with equals.
      return com.google.crypto.tink.shaded.protobuf.a_2.b(this.detail, titleHash * 31, 31) + (this.action == null ? 0 : this.action.hashCode());
   }

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder("ConnectionStatusTexts(title=");
      sb.append(this.title);
      sb.append(", detail=");
      sb.append(this.detail);
      sb.append(", action=");
      sb.append(this.action);
      sb.append(')');
      return sb.toString();
   }
}
