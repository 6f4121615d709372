/*
 * Part of the stand-in server (see StandInServer): the monitoring endpoints. Each report the app
 * posts is kept, so a run can read it back through StandInServer.received(path).
 */
package standin;

import com.google.gson.JsonObject;

final class ReportApi {
    private ReportApi() {
    }

    static void install(StandInServer server) {
        server.recordingRoute("/error/report", new StandInServer.Route() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", "OK");
                return StandInServer.Response.json(answer);
            }
        });
    }
}
