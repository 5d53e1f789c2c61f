/*
 * Drives the utility screens inside the activity's fragment_frame4 instead of its own layout.
 * onActivityCreated adds the utility menu there. Each menu button calls pushView, which hides the
 * menu, adds the new screen and records both steps on mystack for the back button. The hospital
 * screen moves between a searchable city list and a hospital list in the same view, with distances
 * measured from MainTabActivity.publicLocation. Every query uses a new DataService; the fragment
 * keeps only views and cityAdapter between calls.
 */
package com.weldenia.babyshow;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.weldenia.babyshow.db.DataService;
import com.weldenia.babyshow.fragment.MyFragment;
import com.weldenia.babyshow.fragment.MyStack;
import com.weldenia.babyshow.model.City;
import com.weldenia.babyshow.model.Hospital;
import com.weldenia.babyshow.model.VaccineBean;
import com.weldenia.babyshow.util.LocationUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The utility tab: hospitals by city and the vaccine schedule. Its screens are added to the
 * activity's fragment_frame4 and undone by back through mystack.
 */
public class Hospitalfragment extends MyFragment {
	/**
	 * The activity's frame, looked up through getActivity; all screens of this fragment are added
	 * to it rather than to the fragment's own view.
	 */
	private FrameLayout fragment_frame4;
	private View utilityView, hospitalView;
	/**
	 * Shared by showCities, which empties and refills it for the full list and for every search.
	 */
	private ArrayAdapter<String> cityAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hospital_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		utilityView = getActivity().getLayoutInflater().inflate(R.layout.utility, null);
		fragment_frame4 = (FrameLayout) getActivity().findViewById(R.id.fragment_frame4);
		fragment_frame4.addView(utilityView);
		utilityView.findViewById(R.id.backButton).setOnClickListener(backListener);
		utilityView.findViewById(R.id.hospital).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHospitalView();
			}
		});
		utilityView.findViewById(R.id.vaccine).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showVaccineView();
			}
		});
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/** Hides the utility screen and adds the given layout over it. */
	private View pushView(int layout) {
		utilityView.setVisibility(View.GONE);
		// Records two entries in this order: the menu's hide first, then the new view's add.
		mystack.add(new MyStack(fragment_frame4, utilityView, "hide"));
		View view = getActivity().getLayoutInflater().inflate(layout, null);
		fragment_frame4.addView(view);
		mystack.add(new MyStack(fragment_frame4, view, "add"));
		view.findViewById(R.id.backButton).setOnClickListener(backListener);
		return view;
	}

	private void showHospitalView() {
		hospitalView = pushView(R.layout.hospital);
		ListView cityListView = (ListView) hospitalView.findViewById(R.id.city_listView);
		final View head = getActivity().getLayoutInflater().inflate(R.layout.search_head, null);
		// The header is added before setAdapter, which ListView required before API 19.
		cityListView.addHeaderView(head);
		cityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		cityListView.setAdapter(cityAdapter);
		showCities(new DataService(getActivity()).qryCity());
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the search header, which was added without data, so
				// getItemAtPosition returns null for it and the tap is ignored; for city rows it
				// already allows for the header's offset.
				Object city = parent.getItemAtPosition(position);
				if (city != null) {
					showHospitalList((String) city);
				}
			}
		});
		final EditText search = (EditText) head.findViewById(R.id.editText1);
		search.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Every edit re-queries with the whole text. The cancel button is shown only while the
			// text is non-empty, so clearing the field hides it again.
			public void afterTextChanged(Editable s) {
				showCities(new DataService(getActivity()).qryCity(s.toString()));
				head.findViewById(R.id.search_cancel_but)
						.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}
		});
		head.findViewById(R.id.search_cancel_but).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text goes through afterTextChanged, which reloads the list and
				// hides this button.
				search.setText("");
			}
		});
		hospitalView.findViewById(R.id.cityButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going back to the city list happens inside the same pushed view and adds nothing
				// to mystack.
				hospitalView.findViewById(R.id.hospital_layout).setVisibility(View.GONE);
				hospitalView.findViewById(R.id.city_layout).setVisibility(View.VISIBLE);
			}
		});
		// When the activity holds a tempCity, a CityDialog for it is opened over the screen just
		// built.
		String tempCity = ((MainTabActivity) getActivity()).tempCity;
		if (tempCity != null) {
			new CityDialog(getActivity(), tempCity).show();
		}
	}

	private void showCities(List<City> cities) {
		// Empties the list, then adds one name per City in query order; an empty result leaves the
		// list blank.
		cityAdapter.clear();
		for (City city : cities) {
			cityAdapter.add(city.getName());
		}
	}

	/**
	 * Public, but it reads hospitalView, so showHospitalView must have built the screen first.
	 */
	public void showHospitalList(String city) {
		hospitalView.findViewById(R.id.city_layout).setVisibility(View.GONE);
		hospitalView.findViewById(R.id.hospital_layout).setVisibility(View.VISIBLE);
		((TextView) hospitalView.findViewById(R.id.cityButton)).setText(city);
		Location here = ((MainTabActivity) getActivity()).publicLocation;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Hospital hospital : new DataService(getActivity()).qryHospitalByCity(city)) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("chineseName", hospital.getChineseName());
			row.put("address", hospital.getAddress());
			row.put("tel", hospital.getTel());
			// Left blank when the activity has no location; otherwise the text comes from
			// LocationUtil.getDistance from here to the hospital.
			row.put("distance", here == null ? "" : LocationUtil.getDistance(here.getLatitude(),
					here.getLongitude(), hospital.getLatitude(), hospital.getLongitude()));
			rows.add(row);
		}
		((ListView) hospitalView.findViewById(R.id.hospital_listView)).setAdapter(new SimpleAdapter(
				getActivity(), rows, R.layout.hospital_item, new String[] { "chineseName", "address",
						"tel", "distance" }, new int[] { R.id.chineseName, R.id.address, R.id.tel,
						R.id.distance }));
	}

	private void showVaccineView() {
		View vaccineView = pushView(R.layout.vaccine);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A ParseException ends the loop, and the rows collected before it are still shown.
		try {
			for (VaccineBean vaccine : new DataService(getActivity()).qryVaccine()) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("displayTime", vaccine.getDisplayTime());
				row.put("name", vaccine.getName());
				rows.add(row);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		((ListView) vaccineView.findViewById(R.id.vaccine_layout)).setAdapter(new SimpleAdapter(
				getActivity(), rows, R.layout.vaccine_item, new String[] { "displayTime", "name" },
				new int[] { R.id.vaccine_time, R.id.vaccine_name }));
	}
}
