package com.evdedex.internal;

import android.os.Bundle;


public final class UsersTable$2 implements Callback3.Callback2 {

    final UsersTable table;

    public UsersTable$2(UsersTable table) {
        super();
        this.table = table;
    }

    /**
     * A null result sends nothing. AGENT sends an agent change with the id only; every other role,
     * including null, sends a consumer change with id and full name.
     */
    @Override
    public final void onResult(Object obj) {
        Bundle bundle1;
        ParticipantEntry profile = (ParticipantEntry) obj;
        if (profile != null) {
            if (profile.role == ParticipantRole.AGENT) {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_KEY_AGENT_SERVER_ID", profile.originatorId);
                Broadcaster.sendBroadcastWithExtras("BROADCAST_AGENT_CHANGED", bundle);
            } else {
                bundle1 = new Bundle();
                bundle1.putString("EXTRA_KEY_ID", profile.originatorId);
                bundle1.putString("EXTRA_KEY_FULL_NAME", profile.getFullName());
                Broadcaster.sendBroadcastWithExtras("BROADCAST_CONSUMER_CHANGED", bundle1);
            }
        }
    }

}
