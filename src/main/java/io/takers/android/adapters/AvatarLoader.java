/*
 * Shows an avatar in an ImageView through Picasso, optionally as a rounded drawable, and saves a
 * bitmap as a PNG file for sharing. In rounded mode, loadAvatar shows the bundled profile picture
 * when the URL is empty, while the download is pending and after it fails. Without rounding, those
 * cases leave the view's current image alone. The anonymous Picasso Target is kept as the view's
 * tag until the load ends.
 */
package io.takers.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.takers.android.R;
import io.takers.android.globals.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarLoader {

    public static void loadAvatar(final ImageView imageView, String url, final boolean rounded)
    {
        if(AppUtils.isEmpty(url)) {
            if(rounded) {
                Bitmap picBitmap = BitmapFactory.decodeResource(imageView.getResources(),
                        R.drawable.profile_picture);
                RoundedBitmapDrawable picDrawable = RoundedBitmapDrawableFactory.create(imageView.getResources(),
                        picBitmap);
                // The corner radius is half the longer side, so a 200x200 picture gets radius 100
                // and looks circular, while a non-square one gets rounded ends.
                picDrawable.setCornerRadius(Math.max(picBitmap.getWidth(), picBitmap.getHeight()) / 2);
                imageView.setImageDrawable(picDrawable);
            }
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    if (rounded) {
                        RoundedBitmapDrawable avatarDrawable = RoundedBitmapDrawableFactory.create(imageView.getContext().getResources(),
                                bitmap);
                        // A downloaded bitmap uses half its height instead, so a 300x200 image
                        // gets radius 100.
                        avatarDrawable.setCornerRadius(bitmap.getHeight() / 2);
                        imageView.setImageDrawable(avatarDrawable);
                    }
                    else {
                        imageView.setImageBitmap(bitmap);
                    }
                    // Visibility is set only on success; a failure leaves it as it was.
                    imageView.setVisibility(View.VISIBLE);
                }catch(Exception e)
                {
                    // Errors while building or setting the drawable are printed and swallowed, and
                    // the tag is still cleared below.
                    e.printStackTrace();
                }

                // Clearing the tag drops the view's strong reference to the Target once the load
                // has ended.
                imageView.setTag(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                if (rounded) {
                    Bitmap picBitmap = BitmapFactory.decodeResource(imageView.getResources(),
                            R.drawable.profile_picture);
                    RoundedBitmapDrawable picDrawable = RoundedBitmapDrawableFactory.create(imageView.getResources(),
                            picBitmap);
                    picDrawable.setCornerRadius(Math.max(picBitmap.getWidth(), picBitmap.getHeight()) / 2);
                    imageView.setImageDrawable(picDrawable);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (rounded) {
                    Bitmap picBitmap = BitmapFactory.decodeResource(imageView.getResources(),
                            R.drawable.profile_picture);
                    RoundedBitmapDrawable picDrawable = RoundedBitmapDrawableFactory.create(imageView.getResources(),
                            picBitmap);
                    picDrawable.setCornerRadius(Math.max(picBitmap.getWidth(), picBitmap.getHeight()) / 2);
                    imageView.setImageDrawable(picDrawable);
                }

                imageView.setTag(null);
            }
        };
        // Picasso holds a Target only weakly, so keeping it in the view's tag stops it from being
        // collected before a callback runs. This replaces any earlier tag on the view.
        imageView.setTag(target);

        try {
            // Picasso.with returns the shared instance. An exception while starting the load is
            // printed and ignored, leaving whatever image the view already has.
            Picasso.with(imageView.getContext()).load(url).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Uri saveShareImage(Context context, Bitmap bitmap) {
        // The name carries the current time in milliseconds, so repeated shares get separate files
        // in the app's external pictures directory.
        File pictureFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A failure to close is only printed, and the Uri is still returned.
            return Uri.fromFile(pictureFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Null means the file could not be opened for writing.
        return null;
    }
}
