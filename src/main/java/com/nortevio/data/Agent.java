/*
 * Parcelable holder of one server id. The Parcel constructor reads exactly what writeToParcel
 * writes, in the same order, so a field added to one must be added to the other at the same
 * position.
 */
package com.nortevio.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of the agent lookup: the server that serves the install channel.
 */
public class Agent implements Parcelable {
    public int serverId;

    public Agent() {
    }

    protected Agent(Parcel in) {
        serverId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serverId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Agent> CREATOR = new Creator<Agent>() {
        @Override
        public Agent createFromParcel(Parcel in) {
            return new Agent(in);
        }

        @Override
        public Agent[] newArray(int size) {
            return new Agent[size];
        }
    };
}
