/*
 * Fetches the donor list from a remote JSON API, turns each entry into a Donator, sorts them by
 * amount from largest down and passes the result to one of two abstract callbacks. The whole
 * request runs synchronously inside the constructor on the calling thread, so a subclass's
 * onSuccess or onFailure fires before its `new` expression returns. Connection, URI and JSON parse
 * errors all lead to onFailure.
 */
package me.DorleTo.UltraPermissions.tpl.donors;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;

import org.apache.commons.io.IOUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class DonationFetcher {

    private String apiEndpoint = "http://donate.sampledev.example/api.php";

    public DonationFetcher() {
        try {
            // The response body is decoded as UTF-8 and must be a JSON object at the top level. An
            // API that does not connect or answer within five seconds counts as a failure.
            URLConnection connection = new URI(apiEndpoint).toURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            JSONObject jsonObject;
            try (InputStream in = connection.getInputStream()) {
                jsonObject = (JSONObject) new JSONParser().parse(IOUtils.toString(in, "UTF-8"));
            }

            // The parser gives whole JSON numbers as Long, so views must be an integer field in
            // the response.
            long views = (long) jsonObject.get("views");

            JSONArray jsonArray = (JSONArray) jsonObject.get("donors");

            ArrayList<Donator> donators = new ArrayList<>();

            // Runs zero times for an empty donors array, and onSuccess then gets an empty array.
            for(int i = 0; i <= jsonArray.size()-1; i++) {
                JSONObject output = (JSONObject) jsonArray.get(i);
                String userid = (String) output.get("userid");
                String donorName = (String) output.get("donorName");
                String donorLine = (String) output.get("donorLine");
                String donorSkin = (String) output.get("donorSkin");
                // The amount arrives as a JSON string, not a number, and is parsed into a long
                // here.
                long amount = Long.valueOf((String) output.get("amount"));

                donators.add(new Donator(userid, donorName, donorLine, donorSkin, amount));
            }

            // Puts the largest donation first: for amounts 5 and 20, compare returns 20 - 5 = 15,
            // which places the 20 donor before the 5 donor.
            donators.sort(new Comparator<Donator>() {
                @Override
                public int compare(Donator donator, Donator other) {
                    return Math.toIntExact(other.getAmount() - donator.getAmount());
                }
            });

            onSuccess(donators.toArray(new Donator[donators.size()]), views);
        } catch (IOException e) {
            onFailure();
        } catch (URISyntaxException e) {
            onFailure();
        } catch (ParseException e) {
            onFailure();
        }
    }

    public abstract void onSuccess(Donator[] donators, long views);
    public abstract void onFailure();
}
