/*
 * Each implementer builds its own JSON text; the interface fixes no format.
 */
package com.nortevio.data;

/**
 * A bean that writes itself as JSON.
 */
public interface Jsonable {
    String toJson();
}
