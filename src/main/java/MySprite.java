/*
 * Moves one animated sprite on a 16-step compass (0 up, 4 right, 8 down, 12 left) in fixed-point
 * units of hundredths of a pixel. Callers set it up through the setters and then call tick
 * repeatedly. Each active tick first turns one step toward target_direction, and only once it
 * faces that way does it move: a set distance along the heading, straight to a target position
 * through toward, or freely forward. It then clamps to the patrol area and can bounce off its
 * edges. KX and KY hold the exact position and x and y its whole pixels; setPosition changes only
 * x and y, and forward resyncs KX and KY when they drift more than a pixel apart.
 */
import javax.microedition.lcdui.Image;

public class MySprite {

	//utilities class
	private MyUtil util;
	/**
	 * Fixed-point scale for KX, KY, target_x and target_y; forward divides the 1000-based lookups
	 * by 1000 / MAGNIFY_VALUE, so with 100 the lookup 707 becomes 70, that is 0.70 pixel per speed
	 * unit.
	 */
	private int MAGNIFY_VALUE = 100; //*100

	//data

	private Image image; //spritesheet
	private int x, y, width, height, frame, start_frame, last_frame;
	/**
	 * KX and KY are the exact position in MAGNIFY_VALUE units, and target_x and target_y are the
	 * goal of setTargetPosition in the same units; after each move speed grows by speed /
	 * accelerate when accelerate is positive.
	 */
	private int KX, KY, target_x, target_y, speed, accelerate;
	/**
	 * direction and target_direction stay in 0..15; distant counts the length already covered
	 * toward target_distant, and a positive target_distant selects the fixed-distance mode in
	 * tick.
	 */
	private int direction, target_direction, distant, target_distant;
	/**
	 * Bounds for the sprite's top-left corner; checkPatrolArea runs only when both width and
	 * height are positive.
	 */
	private int patrol_x, patrol_y, patrol_width, patrol_height;
	private int radar[];
	/**
	 * tick acts once every tickdelay + 1 calls, with tickcount counting the skipped calls.
	 */
	private int tickcount, tickdelay;

	//flags

	private boolean visible, blink, bouncing, moving;
	private int color;

	//object's behavior

	public MySprite(long seed) {
		// Each sprite draws its random directions from its own MyUtil, so equal seeds and equal
		// calls give equal choices.
		util = new MyUtil(seed);
		image = null;
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		frame = 0;
		start_frame = 0;
		last_frame = 0;
		KX = 0;
		KY = 0;
		target_x = 0;
		target_y = 0;
		speed = 0;
		accelerate = 0;
		direction = 0;
		target_direction = 0;
		distant = 0;
		target_distant = 0;
		patrol_x = 0;
		patrol_y = 0;
		patrol_width = 0;
		patrol_height = 0;
		radar = new int[4];
		tickcount = 0;
		tickdelay = 0;
		visible = false;
		blink = false;
		bouncing = false;
		moving = false;
		color = 0;
	}

	public void init(Image _image, int _width, int _height) {
		image = _image;
		width = _width;
		height = _height;
	}

	public Image getImage() {
		return image;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFrame() {
		return frame;
	}

	public int getDirection() {
		return direction;
	}

	public int getTargetDirection() {
		return target_direction;
	}

	public int getOppositeDirection() {
		// Half a turn on the 16-step compass, e.g. 3 gives 11 and 12 gives 4.
		return direction < 8 ? direction + 8 : direction - 8;
	}

	public int getSpeed() {
		return speed;
	}

	public int getDistant() {
		return distant;
	}

	public int getTargetDistant() {
		return target_distant;
	}

	public int getRadar(int i) {
		return radar[i];
	}

	public int getColor() {
		return color;
	}

	public int getCosLookup(int direction) {
		// x component per direction in thousandths, 0 for up (0) and 1000 for right (4); direction
		// must be 0..15 or the array index fails.
		int cos[] = { 0, 383, 707, 924, 1000, 924, 707, 383, 0, -383, -707, -924, -1000, -924, -707, -383 };

		return cos[direction];
	}

	public int getSinLookup(int direction) {
		// y component in thousandths with up positive; forward negates it because screen y grows
		// downward.
		int sin[] = { 1000, 924, 707, 383, 0, -383, -707, -924, -1000, -924, -707, -383, 0, 383, 707, 924 };

		return sin[direction];
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isBlink() {
		return blink;
	}

	public void setImage(Image _image) {
		image = _image;
	}

	public void setColor(int new_color) {
		color = new_color;
	}

	public void setVisible(boolean _visible) {
		visible = _visible;
	}

	public void setBlink(boolean _blink) {
		blink = _blink;
	}

	public void setBouncing(boolean _bouncing) {
		bouncing = _bouncing;
	}

	public void setTickDelay(int _delay) {
		tickdelay = _delay;
	}

	public void setFrame(int _frame) {
		frame = _frame;
	}

	public void setAnimation(int _start_frame, int _last_frame) {
		start_frame = _start_frame;
		last_frame = _last_frame;
	}

	public void setPatrolArea(int _patrol_x, int _patrol_y, int _patrol_width, int _patrol_height) {
		patrol_x = _patrol_x;
		patrol_y = _patrol_y;
		patrol_width = _patrol_width;
		patrol_height = _patrol_height;
	}

	public void setRadar(int degree0, int degree1, int degree2, int degree3) {
		radar[0] = degree0;
		radar[1] = degree1;
		radar[2] = degree2;
		radar[3] = degree3;
	}

	public void setSpeed(int _speed) {
		speed = _speed;
	}

	public void setAccelerate(int _accelerate) {
		accelerate = _accelerate;
	}

	public void setDirection(int _direction) {
		direction = _direction;
		// Setting both keeps tick from spending ticks turning toward an older target.
		target_direction = _direction;
	}

	public void setTargetDirection(int _target_direction) {
		target_direction = _target_direction;
	}

	public void setTargetDistant(int _target_distant) {
		target_distant = _target_distant;
		// Restarts the covered length, so the new distance is measured from the current spot.
		distant = 0;
	}

	public void setPosition(int _x, int _y) {
		x = _x;
		y = _y;
	}

	void setTargetPosition(int _target_x, int _target_y) {
		// Seeds the exact position from the current pixels, so toward starts from where the sprite
		// is drawn.
		KX = x * MAGNIFY_VALUE;
		KY = y * MAGNIFY_VALUE;
		target_x = _target_x * MAGNIFY_VALUE;
		target_y = _target_y * MAGNIFY_VALUE;
		// While moving, each active tick with speed above zero and no target_distant walks toward
		// the target until both coordinates match exactly.
		moving = true;
	}

	public int sumRotation(int startRotation, int endRotation) {
		//clockwise
		int count_clockwise = 0;
		// Walks the compass both ways, counting steps; both arguments must be 0..15 or a loop
		// never reaches endRotation.
		int i = startRotation;
		do {
			i = (i == 15 ? 0 : i + 1);
			count_clockwise++;
		}
		while (i != endRotation);

		//counter clockwise
		int count_cclockwise = 0;
		i = startRotation;
		do {
			i = (i == 0 ? 15 : i - 1);
			count_cclockwise++;
		}
		while (i != endRotation);

		// opposite directions: half a turn; the same direction: none
		return count_clockwise < count_cclockwise ? count_clockwise : count_cclockwise < count_clockwise ? count_cclockwise : count_clockwise % 16;
	}

	public int seekRotation(int startRotation, int endRotation) {
		//clockwise
		int count_clockwise = 0;
		// Same two counts as sumRotation, but only the direction of the shorter way is returned:
		// from 14 to 1 clockwise takes 3 steps and counter-clockwise 13, giving 1.
		int i = startRotation;
		do {
			i = (i == 15 ? 0 : i + 1);
			count_clockwise++;
		}
		while (i != endRotation);

		//counter clockwise
		int count_cclockwise = 0;
		i = startRotation;
		do {
			i = (i == 0 ? 15 : i - 1);
			count_cclockwise++;
		}
		while (i != endRotation);

		// Ties (the same or the opposite direction) give -1, so tick reaches an opposite target by
		// turning counter-clockwise.
		return count_clockwise < count_cclockwise ? 1 : -1;
	}

	public void rotate(int step) {
		// For steps from -16 upward this lands back in 0..15: 0 plus -1 becomes 15, and 15 plus 1
		// becomes 0.
		direction += step;
		if (direction < 0) {
			//wrap back into 0..15
			direction += 16;
		}
		if (direction > 15) {
			direction %= 16;
		}
	}

	void accelerateSpeed() {
		if (accelerate > 0) {
			// Integer growth: speed 10 with accelerate 5 becomes 12, but any speed below
			// accelerate gains nothing.
			speed += (speed / accelerate);
		}
	}

	void forward(int d, int s) {
		// Step displacement in MAGNIFY_VALUE units: direction 2 at speed 3 gives 707 / 10 * 3 =
		// 210 on x and -210 on y, about 2.1 pixels each way.
		int cos = (getCosLookup(d) / (1000 / MAGNIFY_VALUE)) * s;
		int sin = -(getSinLookup(d) / (1000 / MAGNIFY_VALUE)) * s;

		int _x = getX();
		int _y = getY();
		// A gap of more than a pixel means x or y was changed outside forward, for example by
		// setPosition or a patrol clamp, so the exact position restarts from the pixels; smaller
		// gaps are the fraction carried between steps.
		int diff_x = util.abs(KX - (_x * MAGNIFY_VALUE));
		int diff_y = util.abs(KY - (_y * MAGNIFY_VALUE));

		if (diff_x > MAGNIFY_VALUE || diff_y > MAGNIFY_VALUE) {
			KX = (_x * MAGNIFY_VALUE);
			KY = (_y * MAGNIFY_VALUE);
		}
		KX += cos;
		KY += sin;
		// Integer division drops the fraction for drawing, while KX and KY keep it for the next
		// step.
		setPosition(KX / MAGNIFY_VALUE, KY / MAGNIFY_VALUE);

		accelerateSpeed();
	}

	void toward() {
		// MyUtil returns step sizes without their sign, so the branches below pick the sign by
		// which side of the target the position lies on.
		int move_x = util.getMoveX(KX, KY, target_x, target_y, speed);
		int move_y = util.getMoveY(KX, KY, target_x, target_y, speed);

		if (KX < target_x) {
			KX += move_x;
			// Clamping keeps the last step from overshooting, which lets tick detect arrival by
			// exact equality.
			if (KX > target_x) {
				KX = target_x;
			}
		} else if (KX > target_x) {
			KX -= move_x;
			if (KX < target_x) {
				KX = target_x;
			}
		}
		if (KY < target_y) {
			KY += move_y;
			if (KY > target_y) {
				KY = target_y;
			}
		} else if (KY > target_y) {
			KY -= move_y;
			if (KY < target_y) {
				KY = target_y;
			}
		}
		setPosition(KX / MAGNIFY_VALUE, KY / MAGNIFY_VALUE);

		accelerateSpeed();
	}

	void checkPatrolArea() {
		// Each axis is clamped separately, so a corner overshoot sets two flags, but bounce reacts
		// only to the first of left, top, right, bottom.
		boolean out_left = false, out_top = false, out_right = false, out_bottom = false;

		if (x < patrol_x) {
			out_left = true;
			setPosition(patrol_x, y);
		} else if (x > patrol_x + patrol_width) {
			out_right = true;
			setPosition(patrol_x + patrol_width, y);
		}
		if (y < patrol_y) {
			out_top = true;
			setPosition(x, patrol_y);
		} else if (y > patrol_y + patrol_height) {
			out_bottom = true;
			setPosition(x, patrol_y + patrol_height);
		}
		// Without bouncing the sprite keeps its heading and is clamped again on every tick.
		if (bouncing) {
			bounce(out_left, out_top, out_right, out_bottom);
		}
	}

	/**
	 * Only sets target_direction, so tick spends the next ticks turning there one step at a time
	 * before moving on. Left and right hits mirror the heading as 16 - direction, top and bottom
	 * hits as (24 - direction) mod 16; e.g. 10 at the left edge becomes 6. Headings already
	 * pointing away from the wall or along it get a random heading pointing back in.
	 */
	public void bounce(boolean out_left, boolean out_top, boolean out_right, boolean out_bottom) {
		if (out_left) {
			switch (direction) {
			case 9:
				setTargetDirection(7);
				break;
			case 10:
				setTargetDirection(6);
				break;
			case 11:
				setTargetDirection(5);
				break;
			case 12:
				setTargetDirection(4);
				break;
			case 13:
				setTargetDirection(3);
				break;
			case 14:
				setTargetDirection(2);
				break;
			case 15:
				setTargetDirection(1);
				break;
			default:
				setTargetDirection(util.random(3, 5));
				break;
			}
		} else if (out_top) {
			switch (direction) {
			case 0:
				setTargetDirection(8);
				break;
			case 1:
				setTargetDirection(7);
				break;
			case 2:
				setTargetDirection(6);
				break;
			case 3:
				setTargetDirection(5);
				break;
			case 13:
				setTargetDirection(11);
				break;
			case 14:
				setTargetDirection(10);
				break;
			case 15:
				setTargetDirection(9);
				break;
			default:
				setTargetDirection(util.random(7, 9));
				break;
			}
		} else if (out_right) {
			switch (direction) {
			case 1:
				setTargetDirection(15);
				break;
			case 2:
				setTargetDirection(14);
				break;
			case 3:
				setTargetDirection(13);
				break;
			case 4:
				setTargetDirection(12);
				break;
			case 5:
				setTargetDirection(11);
				break;
			case 6:
				setTargetDirection(10);
				break;
			case 7:
				setTargetDirection(9);
				break;
			default:
				setTargetDirection(util.random(11, 13));
				break;
			}
		} else if (out_bottom) {
			switch (direction) {
			case 5:
				setTargetDirection(3);
				break;
			case 6:
				setTargetDirection(2);
				break;
			case 7:
				setTargetDirection(1);
				break;
			case 8:
				setTargetDirection(0);
				break;
			case 9:
				setTargetDirection(15);
				break;
			case 10:
				setTargetDirection(14);
				break;
			case 11:
				setTargetDirection(13);
				break;
			default:
				// An upward heading: 15 half the time, otherwise 0 or 1, because this range
				// crosses the 15-to-0 wrap that one random call cannot span.
				setTargetDirection(util.randomChance(50, 100) ? 15 : util.random(0, 1));
				break;
			}
		}
	}

	/**
	 * Picks the compass heading from start to end. A point within offset pixels of an axis snaps
	 * to that axis; otherwise a random diagonal of the quadrant is used. For example, from (0,0)
	 * to (30,-200) gives 0, and to (200,-200) gives 1, 2 or 3. Within each quadrant the order of
	 * the two offset tests decides which axis wins when both gaps are under offset.
	 */
	public int getExactSection(int start_x, int start_y, int end_x, int end_y) {
		final int offset = 60;
		int dx = util.abs(end_x - start_x);
		int dy = util.abs(end_y - start_y);

		if (dx == 0 && dy == 0) {
			// Same point: there is no heading, so any of the 16 is returned.
			return util.random(0, 15);
		} else if (end_x == start_x) {
			return end_y > start_y ? 8 : 0;
		} else if (end_y == start_y) {
			return end_x > start_x ? 4 : 12;
		} else if (end_x > start_x && end_y < start_y) {
			if (dx < offset) {
				return 0;
			} else if (dy < offset) {
				return 4;
			} else {
				return util.random(1, 3);
			}
		} else if (end_x > start_x && end_y > start_y) {
			if (dy < offset) {
				return 4;
			} else if (dx < offset) {
				return 8;
			}
			return util.random(5, 7);
		} else if (end_x < start_x && end_y > start_y) {
			if (dx < offset) {
				return 8;
			} else if (dy < offset) {
				return 12;
			}
			return util.random(9, 11);
		} else if (end_x < start_x && end_y < start_y) {
			if (dy < offset) {
				return 12;
			} else if (dx < offset) {
				return 0;
			}
			return util.random(13, 15);

		} else {
			return util.random(0, 15);
		}
	}

	/**
	 * Same quadrants as getExactSection, but near-axis cases return a random spread of three
	 * headings around the axis instead of the axis itself.
	 */
	public int getRandomSection(int start_x, int start_y, int end_x, int end_y) {
		final int offset = 60;
		int dx = util.abs(end_x - start_x);
		int dy = util.abs(end_y - start_y);
		if (dx == 0 && dy == 0) {
			return util.random(0, 15);
		} else if (end_x == start_x) {
			return end_y > start_y ? 8 : 0;
		} else if (end_y == start_y) {
			return end_x > start_x ? 4 : 12;
		} else if (end_x > start_x && end_y < start_y) {
			if (dx < offset) {
				// Around up the spread crosses the 15-to-0 wrap: 15 on a draw of 30 or less out of
				// 100, otherwise 0 or 1.
				return util.randomChance(30, 100) ? 15 : util.random(0, 1);
			} else if (dy < offset) {
				return util.random(3, 5);
			} else {
				return util.random(1, 3);
			}
		} else if (end_x > start_x && end_y > start_y) {
			if (dy < offset) {
				return util.random(3, 5);
			} else if (dx < offset) {
				return util.random(7, 9);
			} else {
				return util.random(5, 7);
			}
		} else if (end_x < start_x && end_y > start_y) {
			if (dx < offset) {
				return util.random(7, 9);
			} else if (dy < offset) {
				return util.random(11, 13);
			} else {
				return util.random(9, 11);
			}
		} else if (end_x < start_x && end_y < start_y) {
			if (dy < offset) {
				return util.random(11, 13);
			} else if (dx < offset) {
				return util.randomChance(30, 100) ? 15 : util.random(0, 1);
			} else {
				return util.random(13, 15);
			}
		} else {
			return util.random(0, 15);
		}
	}

	/**
	 * Places the sprite in grid cell idx of a table that is columns wide. For example, idx 5 with
	 * 4 columns, 40 by 30 cells and a 10 by 10 sprite gives cell corner (40,30), patrol area
	 * (40,30,29,19) and start position (55,40). The patrol size subtracts the sprite's own size,
	 * so the whole image stays inside the cell.
	 */
	void patrolInArea(int idx, int default_speed, int columns, int cell_width, int cell_height) {
		int xx = util.getTableX(idx, columns, cell_width);
		int yy = util.getTableY(idx, columns, cell_height);
		setPatrolArea(xx, yy, cell_width - width - 1, cell_height - height - 1);
		setPosition(xx + (cell_width / 2) - (width / 2), yy + (cell_height / 2) - (height / 2));

		// setDirection also sets target_direction, so the first active tick moves without turning.
		setDirection(util.random(0, 15));

		speed = default_speed;
	}

	void tick() {
		// With tickdelay 2, for example, two calls only count up, and the third acts and resets
		// tickcount.
		if (tickcount < tickdelay) {
			tickcount++;
		} else {
			tickcount = 0;
			if (direction != target_direction) {
				// Turning and moving never happen in the same tick; each compass step of a turn
				// costs one active tick.
				rotate(seekRotation(direction, target_direction));
			} else if (speed > 0) {
				if (target_distant > 0) {
					// The move comes before the check, so the tick that reaches target_distant is
					// followed by one more move. With speed 4, accelerate 0 and target 10, distant
					// goes 4, 8, 12, and the fourth tick still moves before stopping.
					forward(direction, speed);
					if (distant < target_distant) {
						distant += speed;
					} else {
						target_distant = 0;
						distant = 0;
						speed = 0;
					}
				} else if (moving) {
					toward();
					// Arrival needs exact equality, which the clamping in toward provides;
					// accelerate is cleared too, so a later move starts without acceleration.
					if (KX == target_x && KY == target_y) {
						moving = false;
						speed = 0;
						accelerate = 0;
					}
				} else {
					forward(direction, speed);
				}
				// A zero-sized patrol area means no bounds are kept.
				if (patrol_width > 0 && patrol_height > 0) {
					checkPatrolArea();
				}
			}
		}
	}

	public void nextFrame() {
		// Cycles from start_frame to last_frame, e.g. 2, 3, 4, 2; a frame already past last_frame
		// jumps back to start_frame.
		frame = (frame < last_frame) ? frame + 1 : start_frame;
	}

}
