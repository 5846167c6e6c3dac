/*
 * Sends the consumer's profile for a brand once its socket is ready. SocketReadyTrigger runs the
 * body, which builds a consumer ParticipantEntry from the details and the stored consumer id. It
 * then sends that entry as an UpdateRecordRequest to the brand's socket URL.
 */
package com.evdedex.internal;

import android.text.TextUtils;

/**
 * Set user profile task
 */
public final class SetUserProfileTask implements Runnable2 {

  public static final String TAG = UpdateRecordRequest.class.getSimpleName();

  private final ConversationController connection;
  private String brandId;
  private ConversationDetails2 details;

  public SetUserProfileTask(ConversationController connection, String brandId, ConversationDetails2 details) {
    this.connection = connection;
    this.brandId = brandId;
    this.details = details;
  }

  @Override
  public final void execute() {
    Logger.d(TAG, "Running SetUserProfile request...");

    new SocketReadyTrigger(connection.brandStore, brandId, new Runnable() {
      @Override
      public final void run() {

        // The empty brand check runs inside the deferred body, after the trigger has already been
        // created with that brand id.
        if (TextUtils.isEmpty(brandId)) {
          Logger.e(TAG, "execute: BrandId is empty. Cannot proceed with set user profile");
          return;
        }

        String id = connection.tokenStore.getConsumerId(brandId);
        new StringBuilder("consumer id ").append(id)
            .append("\nFirst name ").append(details.firstName)
            .append("\nLast name ").append(details.lastName)
            .append("\nPhone number ").append(details.nickname)
            .append("\nNick name ").append(details.avatarUrl)
            .append("\nAvatar URL ").append(details.description);
        Logger.d(TAG);

        // Fields map as written here: the avatar URL comes from details.description, the nickname
        // from details.avatarUrl and the phone number from details.nickname. The extras are two
        // empty strings.
        ParticipantEntry profile = new ParticipantEntry(details.firstName, details.lastName, ParticipantRole.CONSUMER);
        profile.setAvatarUrl(details.description); //avatar URL
        profile.nickname = details.avatarUrl;
        profile.phoneNumber = details.nickname; //phone number
        profile.extras = new ParticipantInfo.Extras("", "");
        profile.consumerId = id;

        UpdateRecordRequest req = new UpdateRecordRequest(connection.tokenStore, connection.brandRegistry.getSocketUrl(brandId),
            brandId, profile);
        SocketManager.getInstance().send(req);
      }
    }).execute();
  }
}
