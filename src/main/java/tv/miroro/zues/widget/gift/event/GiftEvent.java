/*
 * Pairs a gift with a type code, TYPE_UPDATE, TYPE_COMBO or TYPE_END, for posting on the event
 * bus.
 */
package tv.miroro.zues.widget.gift.event;

import tv.miroro.zues.widget.gift.model.GiftInfo2;

public class GiftEvent {

  public int type;
  public GiftInfo2 gift;

  public static int TYPE_UPDATE = 0;
  public static int TYPE_COMBO = 1;
  public static int TYPE_END = 2;

  public GiftEvent(GiftInfo2 gift, int type) {
    this.gift = gift;
    this.type = type;
  }
}
