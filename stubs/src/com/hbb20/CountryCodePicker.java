package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the CountryCodePicker view (com.hbb20:ccp): a Spinner, inflated from XML, listing
 * every region libphonenumber knows, sorted, each shown as e.g. "PK +92". The listener hears only
 * picks that change the region, not the default set in code.
 */
public class CountryCodePicker extends Spinner {

    /** Told when the user picks another region. */
    public interface OnCountryChangeListener {
        void onCountrySelected();
    }

    private final List<String> regions = new ArrayList<String>();
    private final List<Integer> codes = new ArrayList<Integer>();
    private OnCountryChangeListener listener;
    /** The position last reported or set in code; a selection event for it is not a change. */
    private int knownPosition;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<String> labels = new ArrayList<String>();
        for (String region : new TreeSet<String>(util.getSupportedRegions())) {
            int code = util.getCountryCodeForRegion(region);
            regions.add(region);
            codes.add(code);
            // The labels show codes only; the real picker lists country names with flags.
            labels.add(region + " +" + code);
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        knownPosition = getSelectedItemPosition();
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == knownPosition) {
                    return;
                }
                knownPosition = position;
                if (listener != null) {
                    listener.onCountrySelected();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Selects the region with this ISO code (e.g. "PK"); unknown codes are ignored. */
    public void setDefaultCountryUsingNameCode(String nameCode) {
        int position = nameCode == null ? -1 : regions.indexOf(nameCode.toUpperCase(java.util.Locale.ROOT));
        if (position >= 0) {
            knownPosition = position;
            setSelection(position);
        }
    }

    /** The selected region's calling code without the plus, e.g. "92". */
    public String getSelectedCountryCode() {
        return String.valueOf(codes.get(getSelectedItemPosition()));
    }

    /** The selected region's calling code with the plus, e.g. "+92". */
    public String getSelectedCountryCodeWithPlus() {
        return "+" + getSelectedCountryCode();
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }
}
