/*
 * Integer helpers for the sprite code: abs, pow, a digit-by-digit square root and the distance
 * built on them, seeded random picks, per-step movement, grid cell mapping and 16-direction lookup
 * tables. Each random call builds a new Random from seed + 1 and keeps the increment, so results
 * depend on the starting seed and the number of earlier calls.
 */
import java.util.Random;

public class MyUtil {
	
	long seed;
	
	public MyUtil(long _seed){
		seed=_seed;
	}
	
	public int abs(int input){
		return input<0?-input:input;
	}
	
	public int pow(int value, int power){
		if(power==0){
			return 1;
		}else if(power==1){
			return value;
		}else{
			int val=value;
			for(int i=1;i<power;i++){
				val*=value;
			}
			return val;
		}
	}
	
	// integer square root, found digit by digit
	public int sqrt(int value){
		int approx = 0;
		int len = Integer.toString(value).length();
		for(int n=1; n<=len; n++){
			int digit=0, lastsquare=0;
			for(int t=1; t<=9; t++){
				// Tries each digit at this decimal place and keeps the largest whose square stays
				// at or under value: sqrt(150) builds 0, then 10, then 12, since 13 squared is
				// 169. A square that stops growing means int overflow and ends the search.
				int square = pow(approx+t*pow(10,len-n), 2);
				if(square <= lastsquare) break;
				lastsquare = square;
				if(square > value) break;
				digit = t;
			}
			approx+=digit*pow(10,len-n);
		}
		return approx;
	}
	
	//------------------------------------------------------------------------
	
	int random(int minimum, int maximum) {
		Random rnd = new Random(seed += 1);
		int rx;
		rx = Math.abs(rnd.nextInt());
		// Inclusive range: random(3,5) reduces to 0..2 and returns 3, 4 or 5.
		rx %= (maximum - minimum + 1);
		return minimum + rx;
	}
	
	boolean randomChance(int chance, int range){
		int val = random(1,range);
		return (val <= chance);
	}
	
	int restrictInteger(int value, int minValue, int maxValue){
		return (value < minValue)? minValue : (value > maxValue)? maxValue : value;
	}
	
	int getDistant(int start_x, int start_y, int end_x, int end_y){
		return sqrt(pow(end_x-start_x,2) + pow(end_y-start_y,2));
	}
	
	int getMoveX(int start_x, int start_y, int end_x, int end_y, int s){
		int step_count=0, move_x=0;
		step_count = getDistant(start_x,start_y,end_x,end_y)/s;
		// Splits the trip into distance / s equal steps and returns the step size without its
		// sign: from (0,0) to (300,400) with s 100 gives 5 steps, 60 on x and 80 on y; distances
		// under s give 0.
		move_x = step_count==0?0:(end_x-start_x)/step_count;
		return (end_x < start_x)?-move_x:move_x;
	}
	
	int getMoveY(int start_x, int start_y, int end_x, int end_y, int s){
		int step_count=0, move_y=0;
		step_count = getDistant(start_x,start_y,end_x,end_y)/s;
		move_y = step_count==0?0:(end_y-start_y)/step_count;
		return (end_y < start_y)?-move_y:move_y;
	}
	
	int getTableIndex(int off_x, int off_y, int obj_width, int obj_height, int rows, int columns){
		int interval_x, interval_y;
		int test_index;
		for (test_index=0; test_index<(rows*columns)-1; test_index++){
			interval_x = (test_index%columns)*obj_width;
			interval_y = (test_index/columns)*obj_height;
			if (off_x<interval_x) continue;
			if (off_x>interval_x+obj_width) continue;
			if (off_y<interval_y) continue;
			if (off_y>interval_y+obj_height) continue;
			break;
		}
		return test_index;
	}

	int getTableX(int test_index, int area_width, int obj_width){
		return (test_index%area_width)*obj_width;
	}

	int getTableY(int test_index, int area_width, int obj_height){
		return (test_index/area_width)*obj_height;
	}

	int getFrameLookup(int direction){
		int frame[] = {0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1};
		
		return frame[direction];
	}

	int getTransformLookup(int direction){
		int transform[] = {0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1};
		
		return transform[direction];
	}

}
