// Stand-in for Google Play services' PlusShare (Google+ sharing): the builder makes a plain
// ACTION_SEND intent to the Google+ app with the text and the stream.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare
{
    public static class Builder
    {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

        public Builder(Activity activity)
        {
        }

        public Builder setText(CharSequence text)
        {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder addStream(Uri streamUri)
        {
            intent.putExtra(Intent.EXTRA_STREAM, streamUri);
            return this;
        }

        public Builder setType(String mimeType)
        {
            intent.setType(mimeType);
            return this;
        }

        public Intent getIntent()
        {
            return intent;
        }
    }
}
