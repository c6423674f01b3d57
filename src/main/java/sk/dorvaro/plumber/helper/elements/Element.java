/*
 * Defines the integer codes used for pipe colors and directions, a mutable endpoint record, and
 * converters between Android color resource ids and small type codes. toTypeCode and
 * toColorResource are inverses for the seven colors. Black and orange use codes 6 and 7, which
 * have no named constant.
 */
package sk.dorvaro.plumber.helper.elements;

import sk.dorvaro.plumber.R;

public class Element {
    public static final int NONE = -1;
    public static final int EMPTY = 0;
    public static final int BLUE_TYPE = 1;
    public static final int PURPLE_TYPE = 2;
    public static final int YELLOW_TYPE = 3;
    public static final int RED_TYPE = 4;
    public static final int GREEN_TYPE = 5;

    public static final int DIRECTION_UP = 10;
    public static final int DIRECTION_RIGHT = 11;
    public static final int DIRECTION_DOWN = 12;
    public static final int DIRECTION_LEFT = 13;

    public static final int BLUE_COLOR_RES = R.color.blue;
    public static final int PURPLE_COLOR_RES = R.color.purple;
    public static final int YELLOW_COLOR_RES = R.color.yellow;
    public static final int RED_COLOR_RES = R.color.red;
    public static final int GREEN_COLOR_RES = R.color.green;
    public static final int BLACK_COLOR_RES = R.color.black;
    public static final int ORANGE_COLOR_RES = R.color.orange;


    /**
     * Level.load fills type with a color resource id from Level.colorResIds, not with a type code,
     * and sets target to NONE.
     */
    public int type;
    public int row, column;
    public int target;

    public Element(int row, int column, int type, int target) {
        this.row = row;
        this.column = column;
        this.type = type;
        this.target = target;
    }

    @Override
    public String toString() {
        return "Element at [" + row + ", " + column + "], directing to " + target + ", of type " + type;
    }
    
    public static String colorName(int i){
    	String name="";
    	switch(i){
    	case BLUE_COLOR_RES: name="blue"; break;
    	case PURPLE_COLOR_RES: name="purple"; break;
    	case YELLOW_COLOR_RES: name="yellow"; break;
    	case RED_COLOR_RES: name="red"; break;
    	case GREEN_COLOR_RES:  name="green"; break;
    	case BLACK_COLOR_RES:  name="black"; break;
    	case ORANGE_COLOR_RES: name="orange"; break;
    	default: name="Unidentified"; 
    	}

    	return name;	
    }
    
    
    /**
     * A value that matches no color resource comes back unchanged; Level.toLevelString runs every
     * grid cell through this method.
     */
    public static int toTypeCode(int i){
    	switch(i){
    	case BLUE_COLOR_RES: i=BLUE_TYPE; break;
    	case PURPLE_COLOR_RES: i=PURPLE_TYPE; break;
    	case YELLOW_COLOR_RES: i=YELLOW_TYPE; break;
    	case RED_COLOR_RES: i=RED_TYPE; break;
    	case GREEN_COLOR_RES: i=GREEN_TYPE; break;
    	case BLACK_COLOR_RES: i=6; break;
    	case ORANGE_COLOR_RES: i=7; break;
    	}

    	return i;	
    }
    
    public static int toColorResource(int i){
    	switch(i){
    	case BLUE_TYPE: i=BLUE_COLOR_RES; break;
    	case PURPLE_TYPE: i=PURPLE_COLOR_RES; break;
    	case YELLOW_TYPE: i=YELLOW_COLOR_RES; break;
    	case RED_TYPE: i=RED_COLOR_RES; break;
    	case GREEN_TYPE: i=GREEN_COLOR_RES; break;
    	case 6: i=BLACK_COLOR_RES; break;
    	case 7: i=ORANGE_COLOR_RES; break;
    	// Codes with no color, including EMPTY and NONE, map to NONE.
    	default: i=Element.NONE;
    	}

    	return i;	
    }
}
