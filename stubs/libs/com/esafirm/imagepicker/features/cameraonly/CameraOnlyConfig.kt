/*
 * Stand-in for the camera-only setting of the esafirm image picker (com.github.esafirm.android-image-picker),
 * which is not served: it asks createImagePickerIntent for a camera capture instead of a gallery pick.
 */
package com.esafirm.imagepicker.features.cameraonly

class CameraOnlyConfig
