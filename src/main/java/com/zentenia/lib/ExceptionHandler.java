package com.zentenia.lib;

import com.flurry.android.FlurryAgent;

/** Reports an error, with the place it happened, to analytics. */
public class ExceptionHandler {
    public ExceptionHandler(Throwable e, String where) {
        // valueOf turns a null message into the text "null".
        FlurryAgent.onError(where, String.valueOf(e.getMessage()), e);
    }
}
