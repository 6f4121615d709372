/*
 * Part of the stand-in server (see StandInServer): installs the routes of each part of the API.
 */
package standin;

final class Apis {
    private Apis() {
    }

    static void install(StandInServer server) {
        ReportApi.install(server);
        ServiceApi.install(server);
        HomeApi.install(server);
        BrowseApi.install(server);
        RoomApi.install(server);
        LoginApi.install(server);
        RoomChatApi.install(server);
    }
}
