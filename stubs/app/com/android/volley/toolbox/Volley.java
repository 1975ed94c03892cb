// Stand-in for the Volley library's Volley class: own code, covering what this app uses.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/** Entry point that hands out request queues. */
public class Volley {

    private Volley() {
    }

    /** A new queue; the context is not needed since nothing is cached on disk. */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
