/*
 * Supplies the stores and handlers that connection tasks and states fetch when they need them.
 */
package com.evdedex.internal;

public interface ServiceProvider {
    UsersTable getUsersTable();
    ConversationStore getConversationStore();
    AccountRegistry getAccountRegistry();
    StatusHandler getStatusHandler();
    ClockOffsetStore getClockOffsetStore();
}
