/*
 * Shows one director's full profile from the InfoObject passed by FragmentDirectors: description,
 * name, position and email, plus a picture fetched by WSUtil and cut to a circle. The object is
 * read from the arguments in onCreate, before onCreateView fills the views, and the header and
 * main info block are sized from the screen height. The back button returns through
 * setUpperFragment.
 */
package com.weltatix.investor.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.network.ImageDownloadedListener;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.DeviceScreen;

/**
 * Directors
 */
public class FragmentDirectorsDetails extends BaseFragment {

    private InfoObject director;
    private RelativeLayout header;
    private LinearLayout mainInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Stays null when there are no arguments; onCreateView then leaves every text and the
            // picture at their layout defaults.
            director = bundle.getParcelable("directorObject");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_director_details, container, false);

        TextView background = (TextView) rootView.findViewById(R.id.director_background);
        TextView directorTitle = (TextView) rootView.findViewById(R.id.director_page_title);
        TextView detailName = (TextView) rootView.findViewById(R.id.director_detail_name);
        TextView detailPosition = (TextView) rootView.findViewById(R.id.director_detail_position);
        TextView detailEmail = (TextView) rootView.findViewById(R.id.director_detail_email);

        ImageView backButton = (ImageView) rootView.findViewById(R.id.directors_detail_back_button);
        backButton.setOnClickListener(this);

        // Lets a long description scroll inside its own TextView.
        background.setMovementMethod(new ScrollingMovementMethod());

        header = (RelativeLayout) rootView.findViewById(R.id.detail_header);
        mainInfo = (LinearLayout) rootView.findViewById(R.id.director_main_info);

        final ImageView directorPic = (ImageView) rootView.findViewById(R.id.director_detail_pic);

        // Must run after header and mainInfo are looked up above, since it resizes both.
        setHeights();

        if (director != null) {
            background.setText(director.getDescription());
            directorTitle.setText(director.getTitle());
            detailName.setText(director.getTitle());
            detailPosition.setText(director.getData1());
            detailEmail.setText(director.getData2());

            // The picture name comes from getData3 here, while the list row builds its picture
            // address from getUrl.
            String imageUrl = "https://ws.example/investorapp-ws/image/" + director.getData3();

            WSUtil wsUtil = new WSUtil();
            wsUtil.getImage(getContext(), imageUrl, new ImageDownloadedListener() {
                @Override
                public void onImageDownloaded(Bitmap bmp) {
                    if (bmp != null) {
                        directorPic.setImageBitmap(getRoundedShape(bmp));
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Draws the bitmap into a square whose side is 15% of the screen height, clipped by a circle;
     * on a 2000-pixel screen size is 300, the centre sits at 149.5 and the radius is 150. The
     * whole source is scaled into that square, so a non-square picture is stretched. If the
     * fragment is no longer attached when the download returns, the unchanged bitmap is used.
     */
    private Bitmap getRoundedShape(Bitmap bmp) {

        if (getActivity() != null) {
            Bitmap output;

            int size = (int) (DeviceScreen.getScreenHeight(getActivity()) * 0.15f);

            output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Path path = new Path();
            float middle = (size - 1) / 2f;
            path.addCircle(middle, middle, size / 2.0f, Path.Direction.CCW);
            canvas.clipPath(path);

            canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, size, size), null);

            return output;
        }

        return bmp;
    }

    /**
     * The header gets 40% and the main info block 20% of the screen height, rounded up: a
     * 1920-pixel screen gives 768 and 384.
     */
    private void setHeights() {
        int height = DeviceScreen.getScreenHeight(getActivity());

        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = (int) Math.ceil(height * 0.4f);

        header.setLayoutParams(params);

        params = mainInfo.getLayoutParams();

        params.height = (int) Math.ceil(height * 0.2f);

        mainInfo.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.directors_detail_back_button) {
            setUpperFragment();
        }
    }
}
