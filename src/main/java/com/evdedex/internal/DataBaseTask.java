/*
 * Runs on TaskRunner to refresh local data for a brand. It updates the stored consumer id and
 * schedules loading of the latest conversation. When the stored conversation has an assigned
 * agent, it looks that user up and broadcasts a participant change, then reports success.
 */
package com.evdedex.internal;

import android.text.TextUtils;

public class DataBaseTask extends ListenableTask {

  private final UsersTable database;
  private final ConversationStore storage;

  public DataBaseTask(UsersTable database,
                      ConversationStore storage) {
    this.database = database;
    this.storage = storage;
  }

  @Override
  public final void execute() {
    Logger.d("DataBaseTask");

    ConnectionTimings.markDataBaseStart();

    TaskRunner.run(new Runnable() {
      @Override
      public final void run() {
        database.updateConsumerId(brandId);
        TaskRunner.run(new ConversationStore.LoadLatestConversation(storage, brandId));

        // Reads whatever conversation the store holds at this point; a null conversation or an
        // empty agent id skips the user lookup.
        ConversationModel converstation = storage.getConversation(brandId);

        if (converstation != null) {
          String agentId = converstation.assignedAgentId;
          if (!TextUtils.isEmpty(agentId)) {
            database.getUserByOriginatorId(agentId).setSuccessListener(new UsersTable.BroadcastParticipantChange(database)).execute();
          }
        }

        ConnectionTimings.logDataBaseEnd();
        listener.onSuccess();
      }
    });
  }

  @Override
  public final String getName() {
    return "DataBaseTask";
  }

}
