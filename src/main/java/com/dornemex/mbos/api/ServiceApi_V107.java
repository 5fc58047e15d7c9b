/*
 * Adds six photo operations to ServiceApi_V106: caching an image, listing, viewing and deleting
 * saved photos, submitting to the image system, and viewing its photos by bill ID.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V107 extends ServiceApi_V106
{
    public String addCachedImage(Map<String, String> param) throws IOException;
    public String deleteSavedPhotos(Map<String, String> param) throws IOException;
    public String viewSavedPhoto(Map<String, String> param) throws IOException;
    public String getAllSavedPhotoIDs(Map<String, String> param) throws IOException;
    public String submit2ImageSys(Map<String, String> param) throws IOException;
    public String viewPhotoFromImageSysByBillID(Map<String, String> param) throws IOException;
}
