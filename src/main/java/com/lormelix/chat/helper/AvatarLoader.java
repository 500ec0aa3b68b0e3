/*
 * Singleton that picks an avatar by user id alone and sets it on the view synchronously. The
 * HeadView entry points go through displayAvatar because HeadView is an ImageView.
 */
package com.lormelix.chat.helper;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lormelix.chat.R;
import com.lormelix.chat.bean.Friend;
import com.lormelix.chat.view.HeadView;

import java.io.File;

/** Shows the avatar the app keeps for a user: files/avatar/<userId>, else the default avatar. */
public class AvatarLoader {
    private static final AvatarLoader INSTANCE = new AvatarLoader();

    public static AvatarLoader getInstance() {
        return INSTANCE;
    }

    public void displayAvatar(String userId, ImageView imageView) {
        // String.valueOf turns a null id into the file name "null".
        File file = new File(new File(imageView.getContext().getFilesDir(), "avatar"), String.valueOf(userId));
        // isFile is false both when nothing is there and for a directory, and both cases get the
        // default avatar.
        if (file.isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else {
            imageView.setImageResource(R.drawable.avatar_normal);
        }
    }

    public void displayHeadView(String userId, HeadView headView) {
        displayAvatar(userId, headView);
    }

    public void displayFriendHeadView(String selfId, Friend friend, HeadView headView) {
        displayAvatar(friend.getUserId(), headView);
    }
}
