package app.util;

import wifiscan.PlaceCandidate;

import java.util.Comparator;

final class ScoreComparator implements Comparator<PlaceCandidate> {
    @Override
    public int compare(PlaceCandidate lhs, PlaceCandidate rhs) {
        return lhs.getScore() > rhs.getScore() ? -1 : (lhs.getScore() == rhs.getScore() ? 0 : 1);
    }
}
