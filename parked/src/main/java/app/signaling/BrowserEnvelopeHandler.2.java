// The rest of BrowserEnvelopeHandler (src/main/java/app/signaling/BrowserEnvelopeHandler.java), parked:
// one branch of its application handler written for another version of the link protocol
// (its device-grant branch, type 2 of DEVICE_ENROLLMENT, is merged into the built handler).
// A plain chat message kind (first in that version's kind list), stored through the manager's
// contactStore: the built BrowserNativeApplicationKind has no such kind (its texts are
// DURABLE_CHAT_TEXT, handed to the text store), and BrowserNativeSignals.parseChatMessage,
// BrowserNativeChatMessage and StructuredChatText are not built.

                                    case 0: {
                                        // A null parse result ends the session through the else
                                        // branch below, before anything is stored.
                                        BrowserNativeChatMessage chatMessage = BrowserNativeSignals.parseChatMessage(rendezvousEnvelope.payload);
                                        if (chatMessage != null) {
                                            // Messages dated more than five minutes ahead are rejected
                                            if (chatMessage.sentAtMs > System.currentTimeMillis() + 300000) {
                                                // Only a date past the margin is rejected, and
                                                // strictly: now + 300000 passes, now + 300001 fails,
                                                // and any past date always passes. Nulling it sends
                                                // the message down the same failure path as a
                                                // payload that would not parse.
                                                chatMessage = null;
                                            }
                                            if (chatMessage == null) {
                                                browserLinkManager.failSession(sessionId, "Получено повреждённое сообщение. Подключитесь заново.");
                                                // This break leaves the case, so a rejected message
                                                // never reaches the store.
                                                break;
                                            } else {
                                                OutgoingMessageStore outgoingMessageStore = browserLinkManager.contactStore;
                                                String peerHex = browserLinkState.peerHex;
                                                String messageIdHex = HexKt.toHex(chatMessage.messageId);
                                                long sentAtMs = chatMessage.sentAtMs;
                                                StructuredChatText structuredChatText = chatMessage.content;
                                                String text = structuredChatText.text;
                                                // The reply target is optional; when it is null,
                                                // recordIncoming gets null rather than a hex string.
                                                byte[] replyToMessageId = structuredChatText.replyToMessageId;
                                                // A false result from the journal fails the session,
                                                // so the message is not taken as received.
                                                if (!outgoingMessageStore.recordIncoming(chatMessage.content.expiresAtMillis, peerHex, messageIdHex, text, sentAtMs, replyToMessageId != null ? HexKt.toHex(replyToMessageId) : null)) {
                                                    browserLinkManager.failSession(sessionId, "Сообщение не удалось сохранить в защищённый журнал.");
                                                    break;
                                                }
                                            }
                                        } else {
                                            browserLinkManager.failSession(sessionId, "Получено повреждённое сообщение. Подключитесь заново.");
                                            break;
                                        }
                                        // Reached only after recordIncoming returned true.
                                        break;
                                    }

