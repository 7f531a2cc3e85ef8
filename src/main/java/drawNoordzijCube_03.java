/*
 * Draws two 5×5×5 grids of SVG shapes in 3D, one left and one right of the screen centre, turned
 * together by drag, arrow keys and a per-frame spin. setup loads only the outer-surface cell
 * shapes of two file sets into a map keyed by file name. draw rebuilds those names for every cell,
 * draws only the ones it finds, turns each back to face the viewer and shades it by depth. The
 * input handlers change rotation, spin direction, target angle, scale, spacing and speed, and draw
 * reads these on the next frame.
 */
import java.util.HashMap;

import processing.core.PApplet;
import processing.core.PShape;

public class drawNoordzijCube_03 extends PApplet {

	/**
	 * Holds only surface cells, so the containsKey test in draw is what skips interior cells.
	 */
	HashMap<String, PShape> svgs;

	// Grid configuration
	float cellSpacing;
	int countX;
	int countY;
	int countZ;

	float elementScale;

	// Current element rotation
	float rotX;
	float rotY;

	// Target rotation for animated transitions
	float rotYStop;
	float rotXStop;

	// mouse positions while dragging
	float[] mouseStartPoint = {0,0};
	float[] mousePressedPoint = {0,0};

	// on/off/direction switches
	boolean isShiftDown;
	boolean isOptionDown;
	boolean isControlDown;

	// fade rotating cells to give feeling of depth
	float minAlpha = 0;
	float maxAlpha = 150;

	// whether we are rotating
	int animate;
	// temporary whether we were rotating to manage switching for mouseDrag
	int previousAnimation;

	// which speed is used for animations from speedOptions list
	int speedIndex;
	/**
	 * Frames per quarter turn: at 200 each frame adds HALF_PI/200, about 0.0079 rad.
	 */
	float speed;
	// available animation speeds
	float[] speedOptions = new float[] {200f, 100f, 60f, 20f};

	float distanceScaleFactor;

	float foregroundFadeoutFactor;

	// framecounter
	int tick;

	boolean viewForegroundOnly;
	boolean orthoPerspective;
	int backgroundColor = color(255);
	PShape svg;

	public void setup()
	{

		background(backgroundColor);
		size(1280, 720, P3D);
		noFill();

		smooth(8);

		tick = 0;
		cellSpacing = 90f;
		countX = 5;
		countY = 5;
		countZ = 5;

		elementScale = 0.1f;

		animate = 0;
		previousAnimation = 1;
		foregroundFadeoutFactor = 4.5f;

		speedIndex = 0;
		speed = speedOptions[speedIndex];

		distanceScaleFactor = 0.05f;


		orthoPerspective = true;
		rotX = -0.61599857f;
		// A diagonal view of 3π/4.
		rotY = HALF_PI+QUARTER_PI;

		viewForegroundOnly = true;

		// initialise in a stationary position
		rotYStop = -1;
		rotXStop = -1;

		svgs = new HashMap();


		// Set v=0 uses prefix "g_" and v=1 uses "g_r_". A name such as g_0_2_4.svg loads because x
		// is 0, while g_2_2_2.svg is interior and skipped, so 98 of the 125 cells in each set are
		// loaded.
		for (int v=0; v<2; v++)
		{
			for (int x=0; x < countX; x++)
			{
				for (int y=0; y < countY; y++)
				{
					for (int z=0; z < countZ; z++)
					{
						String prefix = "g_";
						if(v==1){prefix = "g_r_";}
						String name = prefix+x+"_"+y+"_"+z+".svg";
						int[] id = new int[3];
						id[0] = x;
						id[1] = y;
						id[2] = z;

						// only cells on the outer surface of the grid are loaded
						if(x==0 || x == countX-1 || y==0 || y==countY-1 || z==0 || z==countZ-1){

							svg = loadShape(name);
							svgs.put(name,svg);

						}

					}
				}
			}
		}

	}


	public void draw()
	{
		background(backgroundColor);
		if(orthoPerspective){
			ortho(0, width, 0, height);
		} else {
			float fov = PI/4.0f;
			// The distance at which the view's height exactly fills the 45° field of view.
			float cameraZ = (height/2.0f) / tan(fov/2.0f);
			perspective(fov, PApplet.parseFloat(width)/PApplet.parseFloat(height),
						cameraZ/10.0f, cameraZ*10.0f);
		}

		if(animate != 0){
			// This runs once per frame, so a quarter turn takes speed frames.
			rotY += (HALF_PI/speed)*animate;
		}

		// wrap rotation into the 0..360 degree range
		if(rotY > (TWO_PI)){
			rotY -= TWO_PI;
		} else if (rotY < 0){
			rotY += TWO_PI;
		}

		// calculate difference between current rotation angle and target rotation angle
		float diff = abs(rotY - rotYStop);

		// stop animating once we've crossed the finish position
		if(diff <= HALF_PI/speed){
			rotY = rotYStop;
			rotYStop = -1;
			rotXStop = -1;
			animate = 0;
		}



		tick++;

		for(int v=0; v<2; v++){

			pushMatrix();
			// Model-space position of the untransformed origin, the reference for each cell's
			// depth fade.
			float[] modelPos = {modelX(0, 0, 0), modelY(0, 0, 0), modelZ(0, 0, 0)};

			if(v==0){
				// place the first cube left of the screen centre
				translate(width/3.85f, height/2, 0);
			} else{
				translate(width-width/3.85f, height/2, 0);
			}

			// rotate about the origin
			rotateX(rotX);
			rotateY(rotY);

			// set point in 3D space with 0,0,0 at middle of grid
			translate(-cellSpacing*(countX-1)/2.0f, -cellSpacing*(countY-1)/2.0f, -cellSpacing*(countZ-1)/2.0f);

			int cellNumber = 0;

			for (int x=0;x<countX;x++){
				for (int y=0;y<countY;y++){
					for (int z=0;z<countZ;z++){

						// Flips y, and the name takes axes in z, y, x order, so g_a_b_c.svg is
						// drawn at x=c, y=4−b, z=a.
						int yy = countY-y-1;

						String prefix = "g_";
						if(v==1){prefix = "g_r_";}
						String name = prefix + z + "_" + yy + "_" + x + ".svg";

							color(0,0,0,255);

							if(svgs.containsKey(name)){

								pushMatrix();

								translate(cellSpacing*x, cellSpacing*y, cellSpacing*z);
								// Rotations applied in reverse order undo
								// rotateX(rotX)·rotateY(rotY), so each shape faces the screen.
								float counterX = TWO_PI-rotX;
								float counterY = TWO_PI-rotY;

								rotateY(counterY);
								rotateX(counterX);

								float enlargeElement = 0;

								float rotPos = modelZ(0, 0, 0);

								// Maps the depth offset from 300 to -100 onto 0..150, so an offset
								// of 100 gives alpha 75. Offsets outside that range extrapolate.
								float alpha = map(rotPos-modelPos[2], 300, -100, minAlpha, maxAlpha);

								if(!orthoPerspective){
									// In perspective mode, depth comes from the normalised screen
									// z between 0.75 and 0.88 instead.
									alpha = map(screenZ(0, 0, 0), 0.75f, 0.88f, minAlpha, maxAlpha);
								}

								alpha = constrain(alpha, 0, 255);

								int c = color(alpha, alpha, alpha, alpha);

								// While q is held, cells near the mouse grow. At distance 90 with
								// spacing 90, map(90, 0, 180, 0.05, 0) adds 0.025, and cells
								// beyond 180 px get nothing.
								if(keyPressed && key == 'q'){
									float distx = mouseX - screenX(0,0,0);
									float disty = mouseY - screenY(0,0,0);
									float d = sqrt(distx*distx + disty*disty);
									enlargeElement = map(d, 0, cellSpacing*2, 0.05f, 0);
									if(enlargeElement < 0){
										enlargeElement = 0;
									}
								}


								scale(elementScale + enlargeElement);

								PShape svg = this.svgs.get(name);
								// Centres the shape on the cell point. This runs after scale, so
								// the offsets are in the shape's own units.
								translate(- svg.width/2, - svg.height/2);
								svg.setFill(c);
								shape(svg);
								popMatrix();

								}

							}
							cellNumber++;
					}






			}
			popMatrix();
		}
	}

	public void mousePressed(){
		mouseStartPoint[0] = mouseX;
		mouseStartPoint[1] = mouseY;
		mousePressedPoint[0] = mouseX;
		mousePressedPoint[1] = mouseY;
		// Saves the spin state, because dragging stops it and release restores it.
		previousAnimation = animate;

	}

	public void mouseDragged(){
		animate = 0;
		// The delta since the last drag event, since the start point is reset after each move. A
		// drag across the full width turns π.
		float xMouseMove = mouseStartPoint[0] - mouseX;
		float yMouseMove = mouseStartPoint[1] - mouseY;

		if (!isShiftDown){
			float dragX = map(xMouseMove, 0, width, 0, PI);
			rotY -= dragX;

			float dragY = map(yMouseMove, 0, height, 0, PI);
			rotX -= dragY;
		} else {
			// With Shift held, only the x tilt changes.
			float dragY = map(yMouseMove, 0, height, 0, PI);
			rotX -= dragY;
		}

		mouseStartPoint[0] = mouseX;
		mouseStartPoint[1] = mouseY;
	}

	public void mouseReleased(){
		animate = previousAnimation;
		mouseStartPoint[0] = 0;
		mouseStartPoint[1] = 0;
		mousePressedPoint[0] = 0;
		mousePressedPoint[1] = 0;
	}


	public void keyPressed()
	{
		// Modifier flags stay set until keyReleased, so they combine with later key presses.
		if (key == CODED) {
			if (keyCode == SHIFT) {
				isShiftDown = true;
			}
			if (keyCode == CONTROL) {
				isControlDown = true;
			}
			if (keyCode == ALT) {
				isOptionDown = true;
			}

		}

		if (!isShiftDown && !isOptionDown && key == 'w')
		{
			if(viewForegroundOnly){
				viewForegroundOnly=false;
			} else {
				viewForegroundOnly=true;
			}
		}

		// Space toggles the spin, and Shift picks the reverse direction.
		if (!isOptionDown && key == ' ')
		{
			if(animate==0){
				if (isShiftDown) {
					animate = -1;
				} else {
					animate = 1;
				}
			} else {
				animate = 0;
			}

		}

		if (!isShiftDown && !isOptionDown && key == 'e')
		{
			if(orthoPerspective){
				orthoPerspective=false;
			} else {
				orthoPerspective=true;
			}
		}

		if (!isShiftDown && !isOptionDown && key == 'r')
		{
			// Restores every setting and reloads the shapes.
			setup();
		}

		// adjust element scale
		if (isShiftDown && !isOptionDown && key == CODED && (keyCode == UP))
		{
			elementScale += 0.01f;

		}

		if (isShiftDown && !isOptionDown && key == CODED && (keyCode == DOWN))
		{
			elementScale -= 0.01f;

		}

		// adjust both scale and spacing
		if (!isShiftDown && !isOptionDown && key == CODED && (keyCode == UP)) {
			cellSpacing+=10;
			elementScale += 0.01f;
		}

		if (!isShiftDown && !isOptionDown && key == CODED && (keyCode == DOWN)) {
			cellSpacing-=10;
			elementScale -= 0.01f;
		}

		if (isShiftDown && !isOptionDown && key == CODED && (keyCode == RIGHT))
		{
			// Steps to a faster speed and wraps from 20 back to 200.
			speedIndex++;
			if(speedIndex==speedOptions.length){
				speedIndex=0;
			}
			speed = speedOptions[speedIndex];
		}

		if (isShiftDown && !isOptionDown && key == CODED && (keyCode == LEFT))
		{
			speedIndex--;
			if(speedIndex<0){
				speedIndex=speedOptions.length-1;
			}
			speed = speedOptions[speedIndex];
		}

		if (!isShiftDown && !isOptionDown && key == CODED && (keyCode == RIGHT))
		{
			// Picks the next diagonal (π/4 + kπ/2) ahead by quadrant: from 3π/4 the target is
			// 5π/4. An angle lying exactly on a quadrant edge falls to the else branch.
			if(rotY < PI && rotY > HALF_PI){
				rotYStop = HALF_PI+HALF_PI+ QUARTER_PI;
			} else if(rotY < HALF_PI && rotY > 0){
				rotYStop = HALF_PI+ QUARTER_PI;
			} else if(rotY > PI && rotY < 3*HALF_PI){
				rotYStop =  3*HALF_PI + QUARTER_PI;
			} else{
				rotYStop = QUARTER_PI;
			}

			// start animating to new rotation
			animate = 1;
		}

		if (!isShiftDown && !isOptionDown && key == CODED && (keyCode == LEFT))
		{
			// Mirror of the Right arrow: from 3π/4 the target is π/4, reached by spinning
			// backward.
			if(rotY < PI && rotY > HALF_PI){
				rotYStop = QUARTER_PI;
			} else if(rotY < HALF_PI && rotY > 0){
				rotYStop =  3*HALF_PI + QUARTER_PI;
			} else if(rotY > PI && rotY < 3*HALF_PI){
				rotYStop = HALF_PI+ QUARTER_PI;
			} else{
				rotYStop = HALF_PI+HALF_PI+ QUARTER_PI;
			}
			// start animating to new rotation
			animate = -1;
		}

	}

	public void keyReleased(){
		if (key == CODED) {
			if (keyCode == SHIFT) {
				isShiftDown = false;
			} else if (keyCode == CONTROL) {
				isControlDown = false;
			} else if (keyCode == ALT) {
				isOptionDown = false;
			}
		}
	}

	static public void main(String[] passedArgs) {
		// Starts the sketch by class name and appends any command-line arguments.
		String[] appletArgs = new String[] { "drawNoordzijCube_03" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}


}
