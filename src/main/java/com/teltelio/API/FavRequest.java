/*
 * Favourite body pairing a station id with User.userId as read at construction.
 */
package com.teltelio.API;

import com.teltelio.Class.User;

public class FavRequest {
    public int userId = User.userId;
    public int stationId = 0;
}
