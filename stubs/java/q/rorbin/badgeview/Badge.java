/*
 * Stand-in for q.rorbin.badgeview.Badge (BadgeView, not served by any registry): the members the app
 * calls.
 */
package q.rorbin.badgeview;

public interface Badge {
    Badge setBadgeNumber(int number);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    void hide(boolean animate);
}
