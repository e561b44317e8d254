/*
 * Contact screen with a map marker and a message form. onCreateView requests the map
 * asynchronously; the map later arrives in onMapReady, which places the marker and moves the
 * camera. The back and send buttons are wired to onClick. Sending first runs checkFields, which
 * flags the first invalid field. Only when every field passes does sendComment post the four
 * fields to the user-comments endpoint, showing a progress dialog until the response or error
 * callback dismisses it and reports the outcome in a toast.
 */
package com.weltatix.investor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.weltatix.investor.R;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.utils.EmailValidator;

import java.util.HashMap;

public class FragmentContactUs extends BaseFragment implements OnMapReadyCallback {

    // Letter fields
    private EditText name, email, title, message;

    /**
     * Set only in onMapReady.
     */
    private GoogleMap mMap;
    /**
     * Kept in a field so that both response callbacks can dismiss the dialog of the current send.
     */
    private ProgressDialog progressDialog;
    private WSUtil webService;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_contact_us, container, false);

        // The map is a child fragment of the inflated layout, so it is found through the child
        // fragment manager; getMapAsync later hands it to onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        final ScrollView sv = (ScrollView) view.findViewById(R.id.nested_scroll);
        ImageView disAllowScrollForMap = (ImageView) view.findViewById(R.id.disallow_scroll);

        // A touch on the overlay image above the map stops the scroll view from intercepting the
        // gesture, so dragging the map does not scroll the page. Returning false leaves the event
        // unconsumed.
        disAllowScrollForMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sv.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        ImageView back_button = (ImageView) view.findViewById(R.id.contact_back_button);
        back_button.setOnClickListener(this);

        name = (EditText) view.findViewById(R.id.contact_name);
        email = (EditText) view.findViewById(R.id.contact_email);
        title = (EditText) view.findViewById(R.id.message_title);
        message = (EditText) view.findViewById(R.id.message_content);

        Button send_button = (Button) view.findViewById(R.id.comments_send);
        // One WSUtil instance is reused for every send.
        webService = new WSUtil();

        send_button.setOnClickListener(this);

        return view;
    }

    private void clearAllFields(){
        name.setText("");
        email.setText("");
        title.setText("");
        message.setText("");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Position of the head office marker
        LatLng latLng = new LatLng(40.981860, 28.825402);

        // The camera centres on the marker position at zoom level 17, and the move is animated
        // after the marker is added.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latLng.latitude, latLng.longitude))      // Sets the center of the map to Location object
                .zoom(17)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder


        mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(getString(R.string.thy_gm_title))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_icon)));

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Checks name, email, title and message in that fixed order and returns the first field that
     * fails, or null when all pass. Errors from earlier checks are cleared first, so only one
     * field shows an error at a time.
     */
    private View checkFields() {
        String nameSurname, pEmail, temp_title, temp_message;
        nameSurname = name.getText().toString();
        pEmail = email.getText().toString();
        temp_title = title.getText().toString();
        temp_message = message.getText().toString();

        name.setError(null);
        email.setError(null);
        title.setError(null);
        message.setError(null);

        EmailValidator emailValidator = new EmailValidator();

        if (TextUtils.isEmpty(nameSurname)) {
            name.setError(getString(R.string.comment_name_empty_error));

            return name;
        }

        // An empty email is reported before its format is checked; a non-empty one must pass
        // EmailValidator.
        if (TextUtils.isEmpty(pEmail)) {
            email.setError(getString(R.string.comment_name_empty_error));
            return email;
        } else if (!emailValidator.validate(pEmail)) {
            email.setError(getString(R.string.comment_email_wrong_error));
            return email;
        }

        if (TextUtils.isEmpty(temp_title)) {
            title.setError(getString(R.string.comment_name_empty_error));
            return title;
        }

        if (TextUtils.isEmpty(temp_message)) {
            message.setError(getString(R.string.comment_name_empty_error));
            return message;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_back_button:
                backToHomePage();
                break;
            case R.id.comments_send:
                sendComment();
                break;
        }
    }

    private void sendComment() {
        // A non-null result means validation failed; that field gets focus instead of the form
        // being sent.
        final View focus = checkFields();
        if (focus == null) {
            // The field text is read again here because checkFields returns only the failing view.
            String nameSurname = name.getText().toString();
            String pEmail = email.getText().toString();
            String temp_title = title.getText().toString();
            String temp_message = message.getText().toString();

            // Form keys posted to the service.
            HashMap<String, String> fields = new HashMap<>();
            fields.put("nameSurname", nameSurname);
            fields.put("email", pEmail);
            fields.put("title", temp_title);
            fields.put("message", temp_message);

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.comment_sending));
            progressDialog.show();

            webService.postRequest(getContext(), "https://investor-api.example/investorapp-ws/user-comments", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    // The send counts as successful if the response body contains "success"
                    // anywhere. Any other body counts as not sent, and the fields are kept.
                    if (response.contains("success")) {
                        Toast.makeText(getContext(), getString(R.string.comment_sent), Toast.LENGTH_LONG).show();
                        // Fields are cleared only after a confirmed success.
                        clearAllFields();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.comment_not_sent), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors show the same not-sent toast and keep the typed
                    // text.
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), getString(R.string.comment_not_sent), Toast.LENGTH_LONG).show();
                }
            }, fields);
        } else {
            focus.requestFocus();
        }
    }

}
