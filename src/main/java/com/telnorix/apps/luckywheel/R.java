package com.telnorix.apps.luckywheel;

public final class R {

  public static final class id {
    public static final int ivCenterImage = 2131428062;
    public static final int ivCenterText = 2131428063;
    public static final int ivCenterArrow = 2131428061;
    public static final int ivTopArrow = 2131428064;
    public static final int wheelView = 2131428853;

    public static final int NORMAL = 2131427339;
    public static final int SLOW = 2131427345;
    public static final int FAST = 2131427335;

    public static final int CLOCKWISE = 2131427332;
    public static final int COUNTER_CLOCKWISE = 2131427333;

    public static final int HORIZONTAL = 2131427337;
    public static final int VERTICAL = 2131427350;

    public static final int CENTER = 2131427331;
    public static final int VERTICAL_TO_CENTER = 2131427351;
    public static final int VERTICAL_TO_CORNER = 2131427352;

    public static final int TOP = 2131427347;
  }

  public static final class dimen {
    public static final int dp20 = 2131165344;
    public static final int dp30 = 2131165345;
    public static final int dp0 = 2131165342;
    public static final int dp2 = 2131165343;
    public static final int dp4 = 2131165347;
    public static final int dp48 = 2131165348;
    public static final int dp36 = 2131165346;
    public static final int sp16 = 2131166323;
  }

  public static final class layout {
    public static final int lucky_wheel_layout = 2131624103;
  }

  public static final class styleable {
    public static final int[] LuckyWheelView = {2130968637, 2130968639, 2130968641, 2130968642, 2130968643, 2130968784, 2130968785, 2130968994, 2130968995, 2130968996, 2130968997, 2130969063, 2130969064, 2130969065, 2130969067, 2130969270, 2130969272, 2130969323, 2130969442, 2130969794, 2130969795, 2130969796, 2130969797, 2130969799, 2130969947, 2130969967, 2130970069, 2130970079, 2130970082, 2130970085, 2130970086, 2130970197, 2130970200, 2130970224, 2130970225, 2130970226, 2130970227, 2130970228, 2130970229, 2130970230, 2130970231, 2130970232, 2130970233, 2130970234, 2130970235, 2130970236, 2130970237, 2130970238, 2130970239, 2130970240, 2130970241, 2130970242, 2130970243, 2130970244};

    public static final int LuckyWheelView_arrowAnimationEnable = 0;
    public static final int LuckyWheelView_arrowPosition = 1;
    public static final int LuckyWheelView_arrowSwingDistance = 2;
    public static final int LuckyWheelView_arrowSwingDuration = 3;
    public static final int LuckyWheelView_arrowSwingSlowdownMultiplier = 4;
    public static final int LuckyWheelView_centerPointColor = 5;
    public static final int LuckyWheelView_centerPointRadius = 6;
    public static final int LuckyWheelView_cornerPointsColor = 7;
    public static final int LuckyWheelView_cornerPointsColorChangeSpeedMs = 8;
    public static final int LuckyWheelView_cornerPointsEachSlice = 9;
    public static final int LuckyWheelView_cornerPointsRadius = 10;
    public static final int LuckyWheelView_drawCenterPoint = 11;
    public static final int LuckyWheelView_drawCornerPoints = 12;
    public static final int LuckyWheelView_drawItemSeparator = 13;
    public static final int LuckyWheelView_drawWheelStroke = 14;
    public static final int LuckyWheelView_iconPosition = 15;
    public static final int LuckyWheelView_iconSizeMultiplier = 16;
    public static final int LuckyWheelView_itemSeparatorThickness = 17;
    public static final int LuckyWheelView_letterSpacing = 18;
    public static final int LuckyWheelView_rotateDirection = 19;
    public static final int LuckyWheelView_rotateSpeed = 20;
    public static final int LuckyWheelView_rotateSpeedMultiplier = 21;
    public static final int LuckyWheelView_rotateTime = 22;
    public static final int LuckyWheelView_rotationViaSwipe = 23;
    public static final int LuckyWheelView_stopCenterOfItem = 24;
    public static final int LuckyWheelView_swipeDistance = 25;
    public static final int LuckyWheelView_textFont = 26;
    public static final int LuckyWheelView_textOrientation = 27;
    public static final int LuckyWheelView_textPadding = 28;
    public static final int LuckyWheelView_textPositionFraction = 29;
    public static final int LuckyWheelView_textSize = 30;
    public static final int LuckyWheelView_useCornerPointsGlowEffect = 31;
    public static final int LuckyWheelView_useRandomCornerPointsColor = 32;
    public static final int LuckyWheelView_wheelCenterArrow = 33;
    public static final int LuckyWheelView_wheelCenterArrowColor = 34;
    public static final int LuckyWheelView_wheelCenterArrowHeight = 35;
    public static final int LuckyWheelView_wheelCenterArrowMarginBottom = 36;
    public static final int LuckyWheelView_wheelCenterArrowMarginTop = 37;
    public static final int LuckyWheelView_wheelCenterArrowWidth = 38;
    public static final int LuckyWheelView_wheelCenterImage = 39;
    public static final int LuckyWheelView_wheelCenterImageHeight = 40;
    public static final int LuckyWheelView_wheelCenterImageWidth = 41;
    public static final int LuckyWheelView_wheelCenterText = 42;
    public static final int LuckyWheelView_wheelCenterTextColor = 43;
    public static final int LuckyWheelView_wheelCenterTextFont = 44;
    public static final int LuckyWheelView_wheelCenterTextSize = 45;
    public static final int LuckyWheelView_wheelItemSeparatorColor = 46;
    public static final int LuckyWheelView_wheelStrokeColor = 47;
    public static final int LuckyWheelView_wheelStrokeThickness = 48;
    public static final int LuckyWheelView_wheelTopArrow = 49;
    public static final int LuckyWheelView_wheelTopArrowColor = 50;
    public static final int LuckyWheelView_wheelTopArrowHeight = 51;
    public static final int LuckyWheelView_wheelTopArrowMargin = 52;
    public static final int LuckyWheelView_wheelTopArrowWidth = 53;
  }

  public static final class drawable {
    public static final int ic_center_arrow = 2131230986;
    public static final int ic_top_arrow = 2131231095;
  }

  public static final class attr {
    public static final int arrowAnimationEnable = 2130968637;
    public static final int arrowPosition = 2130968639;
    public static final int arrowSwingDistance = 2130968641;
    public static final int arrowSwingDuration = 2130968642;
    public static final int arrowSwingSlowdownMultiplier = 2130968643;
    public static final int centerPointColor = 2130968784;
    public static final int centerPointRadius = 2130968785;
    public static final int cornerPointsColor = 2130968994;
    public static final int cornerPointsColorChangeSpeedMs = 2130968995;
    public static final int cornerPointsEachSlice = 2130968996;
    public static final int cornerPointsRadius = 2130968997;
    public static final int drawCenterPoint = 2130969063;
    public static final int drawCornerPoints = 2130969064;
    public static final int drawItemSeparator = 2130969065;
    public static final int drawWheelStroke = 2130969067;
    public static final int iconPosition = 2130969270;
    public static final int iconSizeMultiplier = 2130969272;
    public static final int itemSeparatorThickness = 2130969323;
    public static final int letterSpacing = 2130969442;
    public static final int rotateDirection = 2130969794;
    public static final int rotateSpeed = 2130969795;
    public static final int rotateSpeedMultiplier = 2130969796;
    public static final int rotateTime = 2130969797;
    public static final int rotationViaSwipe = 2130969799;
    public static final int stopCenterOfItem = 2130969947;
    public static final int swipeDistance = 2130969967;
    public static final int textFont = 2130970069;
    public static final int textOrientation = 2130970079;
    public static final int textPadding = 2130970082;
    public static final int textPositionFraction = 2130970085;
    public static final int textSize = 2130970086;
    public static final int useCornerPointsGlowEffect = 2130970197;
    public static final int useRandomCornerPointsColor = 2130970200;
    public static final int wheelCenterArrow = 2130970224;
    public static final int wheelCenterArrowColor = 2130970225;
    public static final int wheelCenterArrowHeight = 2130970226;
    public static final int wheelCenterArrowMarginBottom = 2130970227;
    public static final int wheelCenterArrowMarginTop = 2130970228;
    public static final int wheelCenterArrowWidth = 2130970229;
    public static final int wheelCenterImage = 2130970230;
    public static final int wheelCenterImageHeight = 2130970231;
    public static final int wheelCenterImageWidth = 2130970232;
    public static final int wheelCenterText = 2130970233;
    public static final int wheelCenterTextColor = 2130970234;
    public static final int wheelCenterTextFont = 2130970235;
    public static final int wheelCenterTextSize = 2130970236;
    public static final int wheelItemSeparatorColor = 2130970237;
    public static final int wheelStrokeColor = 2130970238;
    public static final int wheelStrokeThickness = 2130970239;
    public static final int wheelTopArrow = 2130970240;
    public static final int wheelTopArrowColor = 2130970241;
    public static final int wheelTopArrowHeight = 2130970242;
    public static final int wheelTopArrowMargin = 2130970243;
    public static final int wheelTopArrowWidth = 2130970244;
  }
}
