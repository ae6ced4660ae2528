/*
 * Mutable holder pairing a folder's name and path with its list of ImageModel entries.
 */
package com.brilalor.audiomanagervault.secretvault.ui2;

import com.brilalor.audiomanagervault.secretvault.data.model.ImageModel;

import java.util.ArrayList;

public final class FolderInfo {
    public String name;
    public String path;
    public ArrayList<ImageModel> files;
}
