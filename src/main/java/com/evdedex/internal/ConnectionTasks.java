/*
 * Builds the fixed set of connection tasks for one brand and arranges them into four ordered
 * lists, which the state machine walks by index. Every task gets a TaskCallback that posts its
 * result to taskHost, labelled with the task's simple class name. The same task objects appear in
 * several lists, so a task and its listener are shared across the connect, login, follow-up and
 * teardown flows, and a listener set on a task applies in every list that holds it.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionTasks {
    private final ServiceProvider provider;
    private final EventReceiver taskHost;
    private String conversationId;
    List<ListenableTask> allTasks;
    List<ListenableTask> loginTasks;
    List<ListenableTask> connectedTasks;
    List<ListenableTask> backgroundTasks;
    private final ListenableTask csdsTask;
    private final ListenableTask lptagTask;
    private final ListenableTask configurationFetcherTask;
    private final ListenableTask siteSettingsFetcherTask;
    private final ListenableTask idpTask;
    private final ListenableTask openSocketTask;
    private final ListenableTask closeConnectionTask;
    private final ListenableTask dataBaseTask;
    private final ListenableTask removeOlderImagesTask;

    public ConnectionTasks(EventReceiver taskHost, ServiceProvider provider, String brandId){
        this.taskHost = taskHost;
        this.provider = provider;
        this.conversationId = brandId;

        // IdpTask receives the SDK version string as its app id.
        String appId = SdkCore.instance.sdkVersion;

        csdsTask = new CsdsTask(provider.getAccountRegistry());
        csdsTask.setListener(new TaskCallback(taskHost, csdsTask.getClass().getSimpleName()));

        lptagTask = new LptagTask(provider.getAccountRegistry());
        lptagTask.setListener(new TaskCallback(taskHost, lptagTask.getClass().getSimpleName()));

        configurationFetcherTask = new ConfigurationFetcherTask(provider.getAccountRegistry());
        configurationFetcherTask.setListener(new TaskCallback(taskHost,
                configurationFetcherTask.getClass().getSimpleName()));

        siteSettingsFetcherTask = new SiteSettingsFetcherTask(provider.getAccountRegistry());
        siteSettingsFetcherTask.setListener(new TaskCallback(taskHost,
                siteSettingsFetcherTask.getClass().getSimpleName()));

        idpTask = new IdpTask(provider.getAccountRegistry(), appId);
        idpTask.setListener(new TaskCallback(taskHost, idpTask.getClass().getSimpleName()));

        // The brand id is passed for both of the id parameters.
        removeOlderImagesTask = new RemoveOlderImagesTask(SdkCore.instance.appContext, this.conversationId, this.conversationId);
        removeOlderImagesTask.setListener(new TaskCallback(taskHost, removeOlderImagesTask
                .getClass().getSimpleName()));

        dataBaseTask = new DataBaseTask(provider.getUsersTable(), provider.getConversationStore());
        dataBaseTask.setListener(new TaskCallback(taskHost, dataBaseTask.getClass().getSimpleName()));

        openSocketTask = new OpenSocketTask(provider.getAccountRegistry(), provider.getClockOffsetStore());
        openSocketTask.setListener(new TaskCallback(taskHost, openSocketTask
                .getClass().getSimpleName()));

        closeConnectionTask = new CloseConnectionTask(provider.getAccountRegistry());
        closeConnectionTask.setListener(new TaskCallback(taskHost, closeConnectionTask.getClass().getSimpleName()));

        // Full connect order, 8 tasks, ending with opening the socket once configuration, identity
        // and storage steps are done.
        allTasks = new ArrayList<>(6);
        allTasks.add(csdsTask);
        allTasks.add(lptagTask);
        allTasks.add(configurationFetcherTask);
        allTasks.add(siteSettingsFetcherTask);
        allTasks.add(idpTask);
        allTasks.add(dataBaseTask);
        allTasks.add(removeOlderImagesTask);
        allTasks.add(openSocketTask);

        // Shorter login sequence; the configuration and site steps it skips are run later from
        // connectedTasks.
        loginTasks = new ArrayList<>(3);
        loginTasks.add(idpTask);
        loginTasks.add(dataBaseTask);
        loginTasks.add(openSocketTask);

        // Follow-up list run after a login-flow connect; the CSDS and LPTAG tasks here come after
        // the configuration fetches.
        connectedTasks = new ArrayList<>(4);
        connectedTasks.add(configurationFetcherTask);
        connectedTasks.add(siteSettingsFetcherTask);
        connectedTasks.add(csdsTask);
        connectedTasks.add(lptagTask);
        connectedTasks.add(removeOlderImagesTask);


        // Teardown list: the connection is closed first, then older images are removed.
        backgroundTasks = new ArrayList<>(2);
        backgroundTasks.add(closeConnectionTask);
        backgroundTasks.add(removeOlderImagesTask);
    }
}
