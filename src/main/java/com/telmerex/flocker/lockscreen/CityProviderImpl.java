/*
 * Implements CityProvider on top of the owning CoreService. Listeners go into the service's
 * callback list, and the location code comes from its location helper. The chosen city is kept in
 * the service's preferences, which both saveCityName and getCityCode create on first use and then
 * share. saveCityName trims the name, looks it up in CityDatabase, writes code, parent code and
 * names, then requests a weather update. getCityCode reads the stored code back.
 */
package com.telmerex.flocker.lockscreen;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.weather.WeatherUpdater;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.common.data.CityDatabase;
import com.telmerex.flocker.common.data.CityInfo;

final class CityProviderImpl extends CityProvider {

    private final CoreService service;

    CityProviderImpl(CoreService service) {
        this.service = service;
    }

    @Override
    public final void registerCallback(CityListener listener) {
        // A null listener is ignored rather than passed to the callback list.
        if (listener != null) {
            service.callbacks.register(listener);
        }
    }

    @Override
    public final void removeListener(CityListener listener) {
        if (listener != null) {
            service.callbacks.unregister(listener);
        }
    }

    /**
     * Has no effect; callers cannot force a refresh through this provider.
     */
    @Override
    public final void refresh() {
    }

    @Override
    public final int getLocationCode(boolean refresh) {
        // Returns 0 when the service has no location helper.
        return service.locationHelper == null ? 0 : service.locationHelper.requestLocation(refresh);
    }

    // Stores the city matching the name, ignoring a trailing city/district suffix.
    @Override
    public final void saveCityName(String cityName) {
        try {
            if (!TextUtils.isEmpty(cityName)) {
                if (cityName.length() > 1) {
                    String endStr = cityName.substring(cityName.length() - 1, cityName.length());
                    // Only names of three or more characters lose the suffix. For example, a
                    // 3-character name ending in either suffix is looked up by its first 2
                    // characters, while a 2-character name keeps its suffix, so the lookup never
                    // runs on a single character.
                    if ((endStr.equals("市") || endStr.equals("区")) && (cityName.length() > 2)) {
                        cityName = cityName.substring(0, cityName.length() - 1);
                    }
                }

                CityDatabase cityDb = new CityDatabase();
                CityInfo cityInfo = CityDatabase.findCity(service, cityName);
                if (cityInfo != null) {
                    // Preferences are fetched lazily from the application context and stored on
                    // the service for later calls, including getCityCode.
                    if (service.prefs == null) {
                        service.prefs = CachedPreferences.getSystemPreferences(service
                                .getApplicationContext());
                    }

                    // Writes only when the chosen city differs from the stored one.
                    if (service.prefs.getInt("prefs_city_code", 0) != cityInfo.getCode()) {
                        SharedPreferences.Editor editor = service.prefs.edit();
                        editor.putString("prefs_city_gpsname", cityInfo.getName());
                        editor.putInt("prefs_city_code", cityInfo.getCode());
                        editor.putInt("prefs_city_parent_code", cityInfo.getParentCode());
                        editor.putString("prefs_city_name", cityInfo.getName());
                        editor.commit();
                    }
                    // The weather of the saved city is fetched for the widgets.
                    WeatherUpdater.update(service.prefs.getInt("prefs_city_code", cityInfo.getCode()));
                }
            }
        } catch (Exception e) {
            // Lookup or preference failures are only reported; callers see no exception and
            // nothing is saved.
            ErrorReporter.report(e);
        }
    }

    @Override
    public final int getCityCode() {
        // -1 is returned both when no city is stored and when reading the preferences fails.
        // saveCityName instead compares against a default of 0.
        int cityCode = -1;
        try {
            if (service.prefs == null) {
                service.prefs = CachedPreferences.getSystemPreferences(service
                        .getApplicationContext());
            }
            cityCode = service.prefs.getInt("prefs_city_code", -1);
        } catch (Exception e) {
            ErrorReporter.report(e);
            e.printStackTrace();
        }

        return cityCode;
    }
}
