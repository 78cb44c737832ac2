package com.apps.anonyconfig.modelos;

/**
 * A flag (imagen only) or a country's config (name and file address).
 */
public class ConfigModels {
    private String name;
    private String file;
    private String imagen;

    public ConfigModels(String name, String file, String imagen) {
        this.name = name;
        this.file = file;
        this.imagen = imagen;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getImagen() {
        return imagen;
    }
}
