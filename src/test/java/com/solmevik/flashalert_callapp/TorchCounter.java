package com.solmevik.flashalert_callapp;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's camera, which also counts how often the torch is switched on and keeps every
 * camera opened, so a test can see the flashes and the release. While held is set, the camera is
 * taken by another app and open fails.
 */
@Implements(Camera.class)
public class TorchCounter extends ShadowCamera {
    static volatile int flashes;
    static final List<Camera> opened = new ArrayList<>();
    static volatile boolean held;

    @Implementation
    protected static Camera open() {
        if (held) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open();
        opened.add(camera);
        return camera;
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
            flashes++;
        }
        super.setParameters(parameters);
    }
}
