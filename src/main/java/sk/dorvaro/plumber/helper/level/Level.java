/*
 * Holds one puzzle: grid size, colored endpoints, the player's pipe grid, a solution grid and a
 * done flag per color. load must run first, because it allocates the arrays that every other
 * method indexes; given a saved string, it also restores state from it. toSaveString and
 * parseGrids round-trip the in-game state, while toLevelString and parseLevelString exchange the
 * grids with a level-number prefix. Colors are identified by resource id, and each color's slot in
 * colorsDone follows the order of colorResIds.
 */
package sk.dorvaro.plumber.helper.level;

import sk.dorvaro.plumber.helper.elements.Element;

public class Level {
    public int columns;
    public int rows;
    public Element[] elements;
    public int[][] pipes;
    public int[][] solution;
    public int moves;
    public int levelNumber;
    public boolean[] colorsDone;

    public final void load(byte[] levelBytes, int moves, int num, String solution) {
        this.moves = moves;
        this.levelNumber = num;
        // The record ends with the row and column counts; the bytes before them are endpoint
        // coordinates, two per endpoint and two endpoints per color. A 14-byte record therefore
        // gives 6 endpoints and 3 colors.
        rows = levelBytes[levelBytes.length - 2];
        columns = levelBytes[levelBytes.length - 1];
        pipes = new int[rows][columns];
        this.solution = new int[rows][columns];
        elements = new Element[(levelBytes.length - 2) / 2];
        colorsDone = new boolean[elements.length / 2];
        
        if(solution !=null){
        	// Must run after the arrays are allocated, because parseGrids fills pipes, solution
        	// and colorsDone in place.
        	parseGrids(rows, columns, solution);
        }

        for (int i = 0; i < elements.length / 2; i++) {
            // The second byte is mirrored against columns: with 6 columns, a byte of 0 gives column
            // 5.
            elements[i * 2] = new Element(levelBytes[i * 4], columns - 1 - levelBytes[i * 4 + 1], colorResIds[i],
                    Element.NONE);
            elements[i * 2 + 1] = new Element(levelBytes[i * 4 + 2], columns - 1 - levelBytes[i * 4 + 3],
                    colorResIds[i], Element.NONE);
        }

    }
    
    /**
     * Maps the color to its slot in colorResIds order; colors with no slot in this level, and
     * unknown values, are ignored.
     */
    public final void setColorDone(int color, boolean done){
    	switch (color) {
    	case  Element.BLUE_COLOR_RES:
	    	if(colorsDone.length>0){
	    		colorsDone[0]=done;
    		}
    		break;
    	case  Element.PURPLE_COLOR_RES:
	    	if(colorsDone.length>1){
	    		colorsDone[1]=done;
    		}
    		break;
    	case  Element.YELLOW_COLOR_RES:
	    	if(colorsDone.length>2){
	    		colorsDone[2]=done;
    		}
    		break;
    	case Element.RED_COLOR_RES: 
	    	if(colorsDone.length>3){
	    		colorsDone[3]=done;
    		}
    		break;
    	case Element.GREEN_COLOR_RES: 
	    	if(colorsDone.length>4){
	    		colorsDone[4]=done;
    		}
    		break;
    	case Element.BLACK_COLOR_RES: 
	    	if(colorsDone.length>5){
	    		colorsDone[5]=done;
    		}
    		break;
    	case Element.ORANGE_COLOR_RES: 
	    	if(colorsDone.length>6){
	    		colorsDone[6]=done;
    		}
    		break;
    	}
    }
    
    /**
     * When a color's slot lies beyond colorsDone, the switch falls through to later cases, whose
     * length checks are stricter, and ends at false.
     */
    public final boolean isColorDone(int color){
    	switch (color) {
    	case  Element.BLUE_COLOR_RES:
	    	if(colorsDone.length>0){
	    		return colorsDone[0];
    		}
    	case  Element.PURPLE_COLOR_RES:
	    	if(colorsDone.length>1){
	    		return colorsDone[1];
    		}
    	case  Element.YELLOW_COLOR_RES:
	    	if(colorsDone.length>2){
	    		return colorsDone[2];
    		}
    	case Element.RED_COLOR_RES: 
	    	if(colorsDone.length>3){
	    		return colorsDone[3];
    		}
    	case Element.GREEN_COLOR_RES: 
	    	if(colorsDone.length>4){
	    		return colorsDone[4];
    		}
    	case Element.BLACK_COLOR_RES: 
	    	if(colorsDone.length>5){
	    		return colorsDone[5];
    		}
    	case Element.ORANGE_COLOR_RES: 
	    	if(colorsDone.length>6){
	    		return colorsDone[6];
    		}
    	default: return false;
    	}
    }
    
    /**
     * True only when every flag is set, because once one flag is false, solved stays false; an
     * empty array yields true.
     */
    public final boolean isSolved(){
    	boolean solved = true;
    	for(int i=0; i<colorsDone.length; i++){
    		if(!solved || !colorsDone[i]){
    			solved=false;
    		}
    		else{
    			solved=true;
    		}
    	}
    	return solved;
    }
    
    /**
     * Layout: pipe cells row by row, each followed by ';', then 'x', then the solution cells in
     * the same way, another 'x', and one '1' or '0' per color, such as "a;b;xc;d;x1;0;" for a 1×2
     * grid with two colors.
     */
    public final String toSaveString(){
    	String data="";

		//grid info
		for(int y=0; y < pipes.length; y++) {
			for(int x=0; x < pipes[0].length; x++) {
				data = data + pipes[y][x] + ";";
			}			
		}
		
		data=data+"x";
			
		//solutionGrid info	
		for(int y=0; y < solution.length; y++) {
			for(int x=0; x < solution[0].length; x++) {
			data = data + solution[y][x] + ";";
			}			
		}
		
		data=data+"x";
		
		//state of every color
		for(boolean state: colorsDone){
			data=data +((state)? "1": "0") +";";
		}
		
		return data;
    }
    
    private int[][] parseGrids(int rows, int columns, String data) {

		int i = 0;
		
		// Expects the three sections that toSaveString writes; cells are read in the same
		// row-major order, so the rows and columns must match the saved grid.
		String[] infos = data.split("x");

		String[] details = infos[0].split(";");
		String[] details2 = infos[1].split(";");

		//pipe grid
		for(int y=0; y < rows; y++) {
			for(int x=0; x < columns; x++) {		
			pipes[y][x] = (Integer.parseInt(details[i++]));
			}			
		}
	
		i = 0;
		//solution grid
		for(int y=0; y < rows; y++) {
			for(int x=0; x < columns; x++) {	
				solution[y][x] = (Integer.parseInt(details2[i++]));
			}			
		}
		
		details = infos[2].split(";");
		
		for(i=0; i < details.length; i++){
			colorsDone[i] = ("1".equals(details[i])); 
		}
		
		return pipes;
	}
    

    
    public final String toLevelString(){
    	String data="";

    	String number;

    	
		// Pads to two digits, e.g. 7 becomes "07:"; from 100 on only the last two digits are
		// written, as in the .sol files. parseLevelString strips exactly three leading characters.
		if (levelNumber % 100 < 10) {
			number = "0" + levelNumber % 100;
		}
		else{
			number = ""+levelNumber % 100;
		}
    	data=number+":";

    	//grid (pipes & elements) info, on a copy so that pipes keeps its cells
    	int[][] tempGrid = new int[pipes.length][];
    	for (int y = 0; y < pipes.length; y++) {
    		tempGrid[y] = pipes[y].clone();
    	}
    	
    	//filling tempGrid with elements
    	for(Element element : elements){
    		// Cell value is the type code plus 10: a blue endpoint becomes 11.
    		tempGrid[element.row][element.column]=Element.toTypeCode(element.type)+10;
    	}
    	
    	//write info about tempGrid
		for(int y=0; y < tempGrid.length; y++) {
			for(int x=0; x < tempGrid[0].length; x++) {
				// Converts pipe cells that hold color resources into type codes 1 to 7; all other
				// values are written unchanged.
				data = data + Element.toTypeCode(tempGrid[y][x]) + ";";
			}			
		}
		
		data=data+"x";

		
		//solutiongrid info
		for(int y=0; y < solution.length; y++) {
			for(int x=0; x < solution[0].length; x++) {
			data = data + solution[y][x] + ";";
			}			
		}

		
		data=data+"\n";
    	return data;
    }
    
    public final void parseLevelString(String levelData){

    	String[] loading = levelData.split("x");

    	String[] details = loading[0].split(";");
    	// Drops the three-character "NN:" prefix that toLevelString writes.
    	details[0]=details[0].substring(3,details[0].length());


        int i = 0;
		//pipe grid
		for(int y=0; y < pipes.length; y++) {
			for(int x=0; x < pipes[0].length; x++) {	
				// Values below 10 are turned back into color resources, so 0 becomes Element.NONE;
				// values of 10 and above, which mark endpoints, leave the existing pipe cell
				// untouched.
				if(Integer.valueOf(details[i])<10){
					pipes[y][x]=Element.toColorResource(Integer.valueOf(details[i]));
				}
	    		i++;
			}			
		}
	
		//solution grid
		String[] details2 = loading[1].split(";");
		i = 0;
		for(int y=0; y < solution.length; y++) {
			for(int x=0; x < solution[0].length; x++) {	
					solution[y][x]=Integer.valueOf(details2[i]);
					i++;
			}			
		}
		
    } 
    
    

    /**
     * Defines the slot order: index i is the color of the endpoint pair that load builds at i, and
     * of colorsDone[i].
     */
    public static final int[] colorResIds = new int[] { Element.BLUE_COLOR_RES, Element.PURPLE_COLOR_RES,
            Element.YELLOW_COLOR_RES, Element.RED_COLOR_RES, Element.GREEN_COLOR_RES, Element.BLACK_COLOR_RES, Element.ORANGE_COLOR_RES };
}
