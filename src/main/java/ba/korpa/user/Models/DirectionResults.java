/*
 * Gson model of a directions answer that keeps only the encoded overview polyline of each route;
 * everything else in the JSON is dropped on parsing. Data goes from routes to Route to
 * OverviewPolyline.getPoints.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a directions answer: only each route's overview polyline is kept.
 */
public class DirectionResults {

    /**
     * Null when the key is absent; an empty list when the answer has no route.
     */
    @SerializedName("routes")
    @Expose
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }

    public static class Route {

        @SerializedName("overview_polyline")
        @Expose
        private OverviewPolyline overviewPolyline;

        public OverviewPolyline getOverviewPolyline() {
            return overviewPolyline;
        }
    }

    /**
     * Encoded polyline, decoded by Common.RouteDecode.decodePoly.
     */
    public static class OverviewPolyline {

        @SerializedName("points")
        @Expose
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
