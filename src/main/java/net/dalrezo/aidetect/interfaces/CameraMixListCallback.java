package net.dalrezo.aidetect.interfaces;

import java.util.List;

/** The photos taken in the mixed camera, and whether they are single shots or a splice group. */
public interface CameraMixListCallback {
    void didFinishTakingPhotos(List<String> imagePathList, int cameraType);
}
