/*
 * Tracks score and wickets. reset sets both to zero and puts the ball, which must be assigned
 * first, at delivery -1 and frame 25.
 */
package unnamed;

public final class ScoreBoard {

    Ball ball;
    SpriteData batter;
    int score;
    int wickets;
    byte phase;

    public ScoreBoard() {
    }

    public final void reset() {
        score = 0;
        wickets = 0;
        ball.setDelivery(-1);
        ball.setFrame(25);
    }

    public final int getScore() {
        return score;
    }

    public final int getWickets() {
        return wickets;
    }
}
