package com.brilalor.audiomanagervault.secretvault.data.model;

/** A device file offered for hiding: its media store id, name and path, and whether it is selected. */
public class ImageModel {

    public Long imageIdObject;
    public String name;
    public String path;
    public boolean selected;

    public ImageModel() {
    }

    public ImageModel(Long id, String name, String path) {
        this.imageIdObject = id;
        this.name = name;
        this.path = path;
    }
}
