/*
 * Supplies a wheel widget with 52 countries, each shown as a flag and a name in the device's
 * language. The static countryCodes list and flagResIds pair by index, and callers map between a
 * code and a wheel position with indexOfCountry and getCountryCode.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Locale;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

class CountryWheelAdapter extends AbstractWheelTextAdapter {
	
	/**
	 * Static, so it is shared by every adapter and can be read without an instance. flagResIds
	 * must follow the same order.
	 */
	static final String [] countryCodes = new String[] {
		"AR", "AU", "AT", "BH", "BE", "BR", "CA", "CL", "CN", "CO",
		"CZ", "DK", "ES", "FI", "FR", "DE", "GR", "HK", "HU", "IN", 
		"ID", "IE", "IL", "IT", "JP", "KR", "KW", "LU", "MY", "MX",
		"NL", "NZ", "NO", "PK", "PE", "PH", "PL", "PT", "QA", "RO", 
		"RU", "SA", "SG", "ZA", "SE", "CH", "TW", "TR", "AE", "GB",
		"US", "VE"
	};
	
	private Integer [] flagResIds = new Integer[] {
		R.drawable.ar, R.drawable.au, R.drawable.at, R.drawable.bh, 
		R.drawable.be, R.drawable.br, R.drawable.ca, R.drawable.cl, 
		R.drawable.cn, R.drawable.co, R.drawable.cz, R.drawable.dk, 
		R.drawable.es, R.drawable.fi, R.drawable.fr, R.drawable.de, 
		R.drawable.gr, R.drawable.hk, R.drawable.hu, R.drawable.in, 
		R.drawable.id, R.drawable.ie, R.drawable.il, R.drawable.it, 
		R.drawable.jp, R.drawable.kr, R.drawable.kw, R.drawable.lu,
		R.drawable.my, R.drawable.mx, R.drawable.nl, R.drawable.nz, 
		R.drawable.no, R.drawable.pk, R.drawable.pe, R.drawable.ph, 
		R.drawable.pl, R.drawable.pt, R.drawable.qa, R.drawable.ro, 
		R.drawable.ru, R.drawable.sa, R.drawable.sg, R.drawable.za, 
		R.drawable.se, R.drawable.ch, R.drawable.tw, R.drawable.tr, 
		R.drawable.ae, R.drawable.gb, R.drawable.us, R.drawable.ve
	};
	
	final AddFollowingAdvanced owner;
	
	@Override
	public int getItemsCount() {
		return countryCodes.length;
	}
	
	/**
	 * The match ignores case, so "fr" gives 14. A null country matches nothing and gives 52, which
	 * is one past the last valid position.
	 */
	public int indexOfCountry(String country){
		 // Returns the number of codes when the country is not listed
		 int i = 0;
		 for (String item: countryCodes) {
			 if (item.equalsIgnoreCase(country)) {
				 break;
			 }
			i++;
		}
		return i;
	}
	
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View v = super.getItem(index, convertView, parent);
		ImageView imageIcon = (ImageView) v.findViewById(R.id.flag);
		imageIcon.setImageResource(flagResIds[index]);
		return v;
	}

	protected CountryWheelAdapter(AddFollowingAdvanced addFollowingAdvanced, Context context) {
		super(context, R.layout.country_layout, 0);
		owner = addFollowingAdvanced;
		setItemTextResource(R.id.country_name);
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Hong Kong is named explicitly. Every other code is named by Locale in the device's
		// default language.
		if("HK".equals(countryCodes[index])) {
			 return  "Hong Kong";
		}
		return new Locale(Locale.getDefault().getLanguage(), 
			countryCodes[index]).getDisplayCountry();
	}
	
	/**
	 * The position must be within 0 to 51; the not-found value 52 from indexOfCountry would throw
	 * here.
	 */
	public String getCountryCode(int position) {
		return countryCodes[position];
	}
	
	
}
