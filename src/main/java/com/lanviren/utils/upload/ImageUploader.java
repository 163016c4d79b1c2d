/*
 * Reads a picture file whole into memory and passes its bytes to
 * CommonUtils.UploadCustomizedPortrait.
 */
package com.lanviren.utils.upload;

import com.lanviren.utils.commonTools.CommonUtils;
import com.lanviren.utils.system.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ImageUploader {

    /** Hands the picture's bytes to the game, which uploads it for that zone and account. */
    public static void upload(String zoneID, String accountID, String filePath) {
        try {
            byte[] image = Files.readAllBytes(new File(filePath).toPath());
            CommonUtils.UploadCustomizedPortrait(image);
        } catch (IOException e) {
            Logger.error("ImageUploader", "Can't read picture " + filePath + " for zone " + zoneID + ", account " + accountID);
        }
    }
}
