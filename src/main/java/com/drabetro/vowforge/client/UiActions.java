package com.drabetro.vowforge.client;

import com.drabetro.vowforge.net.Net;

/** Actions a skin provides to its panels. */
public interface UiActions {
    /** Sends a request of the given kind for {@code id} with {@code data}. */
    void send(Net.Kind kind, String id, String data);

    void legacy(String panel, String key);

    void rebuild();
}
