/*
 * Shows one bitmap in an ImageView inside either a full or a regular layout. newInstance stores
 * the bitmap and a layout flag in the argument bundle, onCreate reads them back, and onCreateView
 * inflates the chosen layout, paints a random opaque background behind the image and attaches any
 * long-click listener.
 */
package com.obvobex.info.androidtracker.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obvobex.info.androidtracker.R;

import java.util.Random;

public class PlacePhotoFragment extends Fragment {

    public static final String PHOTO_PATH = "photo_path";
    private static final String FULL_PHOTOS = "full_photos";
    private Bitmap photoBitmap;
    private boolean useFullPhotos;
    private View.OnLongClickListener listener;

    public PlacePhotoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PlacePhotoFragment.
     */
    public static PlacePhotoFragment newInstance(Bitmap photo, boolean full) {
        PlacePhotoFragment fragment = new PlacePhotoFragment();
        Bundle args = new Bundle();
        args.putParcelable(PHOTO_PATH, photo);
        args.putBoolean(FULL_PHOTOS, full);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Alpha is fixed at 255 and each channel is drawn from 0 to 255, since the bound given to
     * nextInt is exclusive.
     */
    private static int randomColor() {
        Random r = new Random();
        return Color.argb(255, r.nextInt(256), r.nextInt(256), r.nextInt(256));
    }

    /**
     * Can be called before or after the view exists: the listener is kept for onCreateView and,
     * when a view is already there, applied at once; a null listener is only stored.
     */
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.listener = listener;

        if (listener != null && getView() != null) {
            getView().setOnLongClickListener(listener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            photoBitmap = getArguments().getParcelable(PHOTO_PATH);
            useFullPhotos = getArguments().getBoolean(FULL_PHOTOS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v;
        if (useFullPhotos) {
            v = inflater.inflate(R.layout.photo_fragment_full, container, false);
        } else {
            v = inflater.inflate(R.layout.photo_fragment, container, false);
        }

        // Both layouts must hold a view with this id, and it is cast to ImageView.
        ImageView i = (ImageView) v.findViewById(info.obvobex.lib.jobs.R.id.imgPhoto);
        i.setBackgroundColor(randomColor());
        // With no bitmap the random color alone fills the view.
        if (photoBitmap != null) {
            i.setImageBitmap(photoBitmap);
        }

        if (listener != null) {
            v.setOnLongClickListener(listener);
        }

        return v;
    }
}
