// The rest of BrowserEnvelopeHandler (src/main/java/app/signaling/BrowserEnvelopeHandler.java), parked:
// two branches of its application handler written for another version of the link protocol.
// 1. A plain chat message kind (first in that version's kind list), stored through the manager's
//    contactStore: the built BrowserNativeApplicationKind has no such kind (its texts are
//    DURABLE_CHAT_TEXT, handed to the text store), and BrowserNativeSignals.parseChatMessage,
//    BrowserNativeChatMessage and StructuredChatText are not built.
// 2. A device-enrollment request of type 2 (a grant with a device certificate), whose parsed value the
//    handler drops anyway; it needs CircleKeyCodec.parseDeviceCert and DeviceCertBody, not built.

                                    case 0: {
                                        BrowserNativeChatMessage chatMessage = BrowserNativeSignals.parseChatMessage(rendezvousEnvelope.payload);
                                        if (chatMessage != null) {
                                            // Messages dated more than five minutes ahead are rejected
                                            if (chatMessage.sentAtMs > System.currentTimeMillis() + 300000) {
                                                chatMessage = null;
                                            }
                                            if (chatMessage == null) {
                                                browserLinkManager.failSession(sessionId, "Получено повреждённое сообщение. Подключитесь заново.");
                                                break;
                                            } else {
                                                OutgoingMessageStore outgoingMessageStore = browserLinkManager.contactStore;
                                                String peerHex = browserLinkState.peerHex;
                                                String messageIdHex = HexKt.toHex(chatMessage.messageId);
                                                long sentAtMs = chatMessage.sentAtMs;
                                                StructuredChatText structuredChatText = chatMessage.content;
                                                String text = structuredChatText.text;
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
                                        break;
                                    }

                                                    // Type 2 is a grant of exactly 239 bytes: a 32-byte
                                                    // key at 8..40 followed by a 199-byte device
                                                    // certificate. It parses only if the key has a
                                                    // nonzero byte, but it is then dropped below because
                                                    // only RendezvousRequest is accepted here.
                                                    if (requestType == 2 && requestRaw.length == 239) {
                                                        byte[] grantKey = t6.l_2.l(8, 40, requestRaw);
                                                        DeviceCertBody certBody = CircleKeyCodec.parseDeviceCert(t6.l_2.l(40, requestRaw.length, requestRaw));
                                                        if (certBody != null && grantKey.length == 32) {
                                                            for (byte keyByte : grantKey) {
                                                                if (keyByte != 0) {
                                                                    parsedRequest = new Grant(certBody, grantKey);
                                                                    break parsed;
                                                                }
                                                            }
                                                        }
                                                    }
