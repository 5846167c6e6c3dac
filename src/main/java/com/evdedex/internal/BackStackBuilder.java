/*
 * Collects intents in order and starts them together as a new task: the first intent is the bottom
 * of the back stack and the last one shows. The first intent clears any existing task.
 */
package com.evdedex.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a stack of activity intents and starts them as one new task, the last intent on top.
 */
public class BackStackBuilder {

    /**
     * Public and mutable; callers may change the list directly between adds.
     */
    public final List<Intent> intents = new ArrayList<>();
    public final Context context;

    private BackStackBuilder(Context context) {
        this.context = context;
    }

    public static BackStackBuilder create(Context context) {
        return new BackStackBuilder(context);
    }

    public BackStackBuilder addIntent(Intent intent) {
        intents.add(intent);
        return this;
    }

    /**
     * Adds the intent on top; an intent without a component gets the one it resolves to.
     */
    public BackStackBuilder addNextIntent(Intent intent) {
        // An intent that already names a component is left alone. An implicit one is set to the
        // activity the package manager resolves, or left implicit if nothing matches.
        if (intent.getComponent() == null) {
            ComponentName component = intent.resolveActivity(context.getPackageManager());
            if (component != null) {
                intent.setComponent(component);
            }
        }
        return addIntent(intent);
    }

    public Intent[] getIntents() {
        Intent[] result = new Intent[intents.size()];
        for (int i = 0; i < result.length; i++) {
            // Copies are returned, so the flags startActivities() adds never change the stored
            // intents, and the builder can be reused.
            result[i] = new Intent(intents.get(i));
        }
        return result;
    }

    public void startActivities() {
        // With no intents there is no root to carry the task flags.
        if (intents.isEmpty()) {
            throw new IllegalStateException("No intents added to BackStackBuilder; cannot startActivities");
        }
        Intent[] stack = getIntents();
        // Only the root needs these flags: NEW_TASK with CLEAR_TASK replaces any existing task,
        // and TASK_ON_HOME makes Back from the root return to the home screen.
        stack[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        context.startActivities(stack);
    }
}
