package bz.goom.peach.request;

import bz.goom.peach.app.Constants;
import bz.goom.peach.request.model.ChinaDistrict;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

/**
 * Loads China's regions, provinces, cities and districts, keyed by id, without authentication.
 */
public class ChinaDistrictRequest extends SpringAndroidSpiceRequest<ChinaDistrict> {

    public ChinaDistrictRequest() {
        super(ChinaDistrict.class);
    }

    @Override
    public ChinaDistrict loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();
        // No authorization header is sent, and no converter is added here; parsing relies on those
        // getRestTemplate already has.
        return restTemplate.getForObject(Constants.getBaseUrl() + "/china_regions.json", ChinaDistrict.class);
    }

    /**
     * One cached copy of the regions serves every checkout.
     */
    public String createCacheKey() {
        // A fixed key, the same as the path, so every request shares one cache entry.
        return "/china_regions.json";
    }
}
