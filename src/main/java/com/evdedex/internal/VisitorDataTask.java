/*
 * Builds profile details from the names and picture URL given at construction. When execute runs,
 * it sends them with a SetUserProfileTask for the brand whose id is the SDK config's app key.
 */
package com.evdedex.internal;

/**
 * Sets the visitor's name and picture on the brand's consumer profile.
 */
public final class VisitorDataTask implements Runnable2 {
    private final ConversationController controller;
    private final String firstName;
    private final String lastName;
    private final String profileUrl;

    public VisitorDataTask(ConversationController controller, String firstName, String lastName, String profileUrl) {
        this.controller = controller;
        this.firstName = firstName;
        this.lastName = lastName;
        this.profileUrl = profileUrl;
    }

    @Override
    public final void execute() {
        // The app key serves as the brand id here.
        String brandId = SdkManager.getInstance().getCore().sdkConfig.appKey;
        // Only the three builder fields set below are filled.
        ConversationDetails2.Builder builder = new ConversationDetails2.Builder();
        builder.firstName = firstName;
        builder.lastName = lastName;
        // SetUserProfileTask takes the avatar URL from description.
        builder.description = profileUrl;
        new SetUserProfileTask(controller, brandId, new ConversationDetails2(builder, (byte) 0)).execute();
    }
}
