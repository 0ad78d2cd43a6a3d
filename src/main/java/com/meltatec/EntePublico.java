/*
 * Immutable pair of a public body's id and its name; the name has no getter, so toString is the
 * only way to read it.
 */
package com.meltatec;

/**
 * Public body from the service's catalogue. The spinner of DenunciaActivity shows it through
 * toString, and its id is sent as ente_publico_denunciado.
 */
public class EntePublico {
    private final String id;
    private final String nombre;

    public EntePublico(String id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
