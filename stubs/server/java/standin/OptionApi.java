package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.TreeSet;

/**
 * The option maturities of an underlying (quote/api/option-maturity/v1 {id}): the distinct
 * maturities (yyyyMMdd, ascending) of the options in data/quotes.json whose underlying it is.
 */
class OptionApi {

    OptionApi(StandInServer server) {
        server.route("quote/api/option-maturity/v1", request -> {
            String id = request.param("id");
            TreeSet<Long> maturities = new TreeSet<>();
            for (JsonElement e : server.data("quotes").getAsJsonArray("securities")) {
                JsonObject sec = e.getAsJsonObject();
                if (sec.has("underlying") && sec.has("maturity") && id.equalsIgnoreCase(sec.get("underlying").getAsString())) {
                    maturities.add(sec.get("maturity").getAsLong());
                }
            }
            JsonArray list = new JsonArray();
            maturities.forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("maturities", list);
            return data;
        });
    }
}
