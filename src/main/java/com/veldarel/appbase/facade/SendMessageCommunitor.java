package com.veldarel.appbase.facade;

/**
 * A page's messages to its hosting screen, e.g. "offlineCode" when the login is no longer valid.
 */
public interface SendMessageCommunitor {
    void sendMessage(String message);
}
