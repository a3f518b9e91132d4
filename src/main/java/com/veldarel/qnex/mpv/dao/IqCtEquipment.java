package com.veldarel.qnex.mpv.dao;

import java.io.Serializable;

/**
 * A piece of classroom equipment; id is null when the scanned ident is not registered.
 */
public class IqCtEquipment implements Serializable {

    private String id;
    private String name;
    private String ident;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIdent() {
        return ident;
    }
}
