/*
 * Simulates and draws glyph particles kept in one static pool of 2500 slots that every emitter
 * shares. Each slot records the id of the emitter that claimed it, and an emitter only spawns into
 * free slots and only steps and draws the slots carrying its id. spawnParticles claims slots and
 * stamps lastUpdate. updateAll or the updateWith calls advance physics and age once per call.
 * render, renderGroup or the renderWith calls draw through BitmapFontRenderer. Size and speed
 * follow a two-segment curve over life percent, while colour and path alpha follow a three-stage
 * curve. An emitter goes idle, skipping both update and draw, once more than 300 Clock units pass
 * since its last completed spawn.
 */
package game;

import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.data.ViewState;
import app.util.RandomSource;
import app.render.BitmapFontRenderer;
import app.core.Clock;

/**
 * Curve, alpha and gravity settings live on the emitter, not on the particle, so each spawn call
 * overwrites them for every particle this emitter already owns.
 */
public class ParticleEmitter {

	/**
	 * Source of emitter ids: each constructor takes the current value as its id and then
	 * increments it, so every instance created gets a distinct id.
	 */
	public static int instanceCount;
	/**
	 * Shared pool read at indices 0..2499 by every loop here; it must hold 2500 Particle objects
	 * before any emitter spawns, updates or draws.
	 */
	public static Particle[] particles;
	
	/**
	 * Singletons fetched by the first constructor and reused by all emitters.
	 */
	private static PlatformUtility tng;
	private static RandomSource rand;
	private static BitmapFontRenderer nv;
	
    // 起始尺寸与节奏因子
    private int startAlpha, endAlpha, sizeFactor, speedStart, speedMid, speedEnd, speedBreak, gravity;
    /**
     * Size curve in percent of the glyph size: start at 0% of life, mid at sizeBreak, end at 100%;
     * setSizeCurve can override mid and break.
     */
    public int sizeStart, sizeMid, sizeEnd, sizeBreak;
    // 事件参考
    private int lastUpdate, id, lastSpawnIndex, emitterType, rangeX, rangeY, mode;
    // 颜色与路径曲线的各阶段值
    private int redStart, greenStart, blueStart, pathStart;
    private int redMid, greenMid, blueMid, pathMid;
    private int redEnd, greenEnd, blueEnd, pathEnd;
    private int redFinal, greenFinal, blueFinal, pathFinal;
    /**
     * Percent-of-life thresholds that separate the three colour segments in curveValue; path
     * emitters force them to 33 and 66.
     */
    private int stage1Time, stage2Time;
    // 布尔参考
    private boolean recycle, useAltCurve;

    /**
     * 创造粒子发生器
     */
    public ParticleEmitter(int emitterType, int mode, int rangeX, int rangeY,
    		int redStart, int greenStart, int blueStart, int pathStart,
    		int redMid, int greenMid, int blueMid, int stage1Time,
    		int redEnd, int greenEnd, int blueEnd, int stage2Time,
    		int redFinal, int greenFinal, int blueFinal, int pathFinal
    ) {
    	if (tng==null) {
    		tng = PlatformUtility.getInstance();
    	}
    	if (nv==null) {
    		nv = BitmapFontRenderer.getInstance();
    	}
    	if (rand==null) {
    		rand = RandomSource.getInstance();
    	}
        // 惯用资料设定
        lastSpawnIndex = 0;
        id = instanceCount;
        // 惯用旗标
        instanceCount++;
        recycle = false;
        // 外部资料设定
        this.emitterType = emitterType;
        this.rangeX = rangeX;
        this.rangeY = rangeY;
        this.mode = mode;
        // 外部旗标设定
        this.redStart = redStart; this.greenStart = greenStart; this.blueStart = blueStart;
        this.redMid  = redMid; this.greenMid  = greenMid; this.blueMid  = blueMid;
        this.stage1Time = stage1Time;
        this.redEnd  = redEnd; this.greenEnd  = greenEnd; this.blueEnd  = blueEnd;
        this.stage2Time = stage2Time;
        this.redFinal  = redFinal; this.greenFinal  = greenFinal; this.blueFinal  = blueFinal;
        // 设定转折点为 50
        this.sizeBreak = this.speedBreak = 50;
        // 路径曲线
        if (emitterType/100 ==1) {
        	// For emitter types whose emitterType/100 is 1, the stage1Time and stage2Time
        	// arguments are reread as the middle path-alpha values, and the colour stages are
        	// fixed at 33% and 66% of life.
        	this.pathStart = pathStart;
        	this.pathMid = stage1Time;
        	this.pathEnd = stage2Time;
        	this.pathFinal = pathFinal;
        	this.stage1Time = 33;
        	this.stage2Time = 66;
        }
    }

    /**
     * Three-stage curve over progress 0..100. Before stage1Time it blends start toward mid, and up
     * to stage2Time it mixes mid and end. After that it yields finalValue, because the (100 -
     * stage2Time) factors cancel. Example: start 0, mid 90, stage1Time 33 and progress 11 give
     * (0*22 + 90*11)/33 = 30.
     */
    private int curveValue(int start, int mid, int end, int finalValue, int stage1Time, int stage2Time, int progress)  {
        // 三阶曲线
        if (progress < stage1Time) {
        	return (start*(stage1Time-progress) + mid*(progress))/(stage1Time) ;
        }
        else if (progress < stage2Time) {
        	return (mid*(stage2Time-progress) + end*(progress-stage1Time))/(stage2Time-stage1Time);
        }
        else {
        	return (100-stage2Time)*finalValue/(100-stage2Time);
        }
    }

    /**
     * 画在画布上
     * @param index 粒子编号
     */
    private void drawParticle(Canvas2[] glArray, ViewState svwg,int index, int clipGroup)  {
    	// These exits let callers pass any slot; the group check also filters slots reached
    	// through renderWithOne and renderWithTwo, which do not test the group themselves.
    	if (!(particles[index].alive)) return;
    	if (particles[index].owner!=id) return;
    	if (particles[index].group!=clipGroup) return;
        // 计算粒子状态
    	int a = startAlpha + (endAlpha-startAlpha)*particles[index].age/particles[index].lifetime;
    	int lifePercent =  ( particles[index].age*100 / particles[index].lifetime);
    	int s = lerpCurve(sizeStart, sizeMid, sizeEnd, sizeBreak, lifePercent);
    	int clipProgress = 0;
    	// sizeJitter is added before the per-particle scale, so scale 50 halves both the curve
    	// size and the jitter.
    	s = (s + particles[index].sizeJitter)* particles[index].scale/100;
    	// In mode 3, or after setAltCurve(true), colour progress comes from frameOffset, a random
    	// value fixed at spawn, so each particle keeps one point of the colour curve instead of
    	// moving along it with age.
    	if (mode==3||useAltCurve) clipProgress = (particles[index].frameOffset)*100/particles[index].lifetime;
    	else clipProgress = lifePercent;
        // 理论颜色
    	int r = curveValue(redStart,redMid,redEnd,redFinal, stage1Time,stage2Time, clipProgress);
    	int g = curveValue(greenStart,greenMid,greenEnd,greenFinal, stage1Time,stage2Time, clipProgress);
    	int b = curveValue(blueStart,blueMid,blueEnd,blueFinal, stage1Time,stage2Time, clipProgress);
    	// Path emitters replace the linear alpha with the three-stage path curve; in mode 3 it
    	// still tracks real age, so the fade proceeds while the colour stays fixed.
    	if (emitterType/100==1) {
    		int lifePoerc;
    		if (mode==3) lifePoerc = particles[index].age*100/particles[index].lifetime;
    		else lifePoerc = clipProgress;
    		a = curveValue(pathStart,pathMid,pathEnd,pathFinal, stage1Time,stage2Time, lifePoerc);
    	}

    	// Type 2 is a burst: alpha follows the brightest colour channel, and size grows over the
    	// first fifth of life, then holds sizeEnd times scale. With lifetime 100 and age 10, the
    	// factor 10*5/100 covers half of sizeEnd - sizeStart.
    	if (emitterType==2) {
    		a = Math.max((Math.max(r, g)), b);
    		if (particles[index].age> particles[index].lifetime/5) {
    			s = sizeEnd*particles[index].scale/100;
    		}
    		else {
    			s  = (particles[index].sizeJitter + sizeStart
    					+ particles[index].age*(sizeEnd - sizeStart)*5/particles[index].lifetime)
    	   	    			   *particles[index].scale/100;
    		}
    	}
        // 透明度不超过 255
        if (a>255) a=255;
        // 缩放
        int w = nv.getCharWidth(svwg,particles[index].glyph)*s/100;
        int h = nv.getCharHeight(svwg,particles[index].glyph)*s/100;
		// The test below rejects glyphs wholly outside a 320-unit-wide window, widened on each
		// side by ceil(offsetX/zoom), and the screen height divided by zoom, with half the scaled
		// glyph size as slack.
		float px = Clock.toWorldX(particles[index].x);
		float py = Clock.toWorldY(particles[index].y);
		// 不在荧幕范围直接跳出
		if (px < -w/2-Math.ceil(nv.getOffsetX()/nv.getZoom())
				|| px > 320+w/2+Math.ceil(nv.getOffsetX()/nv.getZoom())
				|| py < -h/2
				|| py > h/2+Math.ceil(nv.getScreenHeight()/nv.getZoom())
		) return;
		// A fully transparent particle is not drawn.
		if (a==0) return;
		// mode picks the blend factor pair for drawGlyphScaled as OpenGL enum values: 770 source
		// alpha, 771 one minus source alpha, 1 one. The drawn layer is the spawn layer times ten.
		switch (mode) {
			// GL_SRC_ALPHA + GL_ONE 叠加式模式
			case 1:
				  nv.drawGlyphScaled(glArray, svwg,
					  Clock.toWorldX(particles[index].x),
					  Clock.toWorldY(particles[index].y),
					  particles[index].glyph,
					  r,g,b,a,
					  770,1,
					  particles[index].layer,
					  s
					);
				break;
			// GL_SRC_ALPHA + GL_ONE_MINUS_SRC_ALPHA 混合式模式
			case 3:
				  nv.drawGlyphScaled(glArray, svwg,
					  Clock.toWorldX(particles[index].x),
					  Clock.toWorldY(particles[index].y),
					  particles[index].glyph,
					  r,g,b,a,
					  770,771,
					  particles[index].layer,
					  s
					);
				break;
			// GL_ONE + GL_ONE 标准式模式
			default:
			  nv.drawGlyphScaled(glArray, svwg,
				  Clock.toWorldX(particles[index].x),
				  Clock.toWorldY(particles[index].y),
				  particles[index].glyph,
				  r,g,b,a,
				  1,1,
				  particles[index].layer,
				  s
				);
		}
    }


   /**
     * 更新粒子
     * @param index 粒子编号
     */
	private void updateParticle(int index) {
		// A zero lifetime would divide by zero in the percent math, so the slot is freed instead
		// of updated.
		if (particles[index].lifetime == 0) {
			/* 粒子无效 */
			particles[index].alive = false;
			return;
		}
		// 判断是否 第二个模式 =跳上峰停在点，第一个模式维持渐渐变化
		if (emitterType==2) {
			// Burst particles move only during the first fifth of life, with speed easing from
			// speedStart toward speedEnd over that span, and then stop.
			if (particles[index].age>particles[index].lifetime/5) {
				particles[index].speed = 0;
			}
			else
				particles[index].speed = (particles[index].baseSpeed + speedStart + particles[index].age*(speedEnd-speedStart)*5/particles[index].lifetime)*particles[index].scale/100;
		}
		else {
			// Other types take speed from lerpCurve over life percent, adding the particle's
			// random baseSpeed before the scale is applied.
			int lifePercent =  ( particles[index].age*100 / particles[index].lifetime);
			particles[index].speed = (particles[index].baseSpeed + lerpCurve(speedStart, speedMid, speedEnd, speedBreak, lifePercent))*particles[index].scale/100;
		}

		// 更新自转
		int angle = particles[index].spin += particles[index].spinStep;
		// 更新重力场
		particles[index].vy+=gravity;
		// 叠加角度
		if (angle>0) {
		  // angle holds the spin after spinStep was added. Only a positive spin turns the heading,
		  // by rand.nextBits() % spin / 10 degrees, and the check also keeps that modulus from
		  // dividing by zero.
		  particles[index].angle+=rand.nextBits() %particles[index].spin/10;
		}
		// 更新位置
		particles[index].x += (int)(particles[index].speed * Math.cos(particles[index].angle*Math.PI/180));
		particles[index].y += particles[index].vy + (int)(particles[index].speed * Math.sin(particles[index].angle*Math.PI/180));
		// 增加年龄，到达生命周期时失效
		particles[index].age++;
		// The slot frees itself exactly when age reaches lifetime, so a particle lives for
		// lifetime update steps.
		if (particles[index].age==particles[index].lifetime) {
			particles[index].alive = false;
		}
	}

	/**
	 * 设置粒子组
	 * @param fromGroup 接受移转旧粒子组
	 * @param emitter1 接受移转发生器one
	 * @param emitter2 接受移转发生器two
	 * @param toGroup 移转到的新粒子组
	 */
    public void reassignGroup(int fromGroup, ParticleEmitter emitter1, ParticleEmitter emitter2, int toGroup) {
    	// Moves the live particles of this emitter and the two given ones from fromGroup to
    	// toGroup, so that the draw calls for toGroup pick them up.
    	for (int i=0;i<2500;i++) {
    		if (particles[i].alive) {
    			if (particles[i].group==fromGroup) {
    				if (particles[i].owner==id
    	    				||particles[i].owner==emitter1.getId()
    	    				||particles[i].owner==emitter2.getId()
    	    		   ) {
    	    				particles[i].group = toGroup;
    	    			}
    			}
    		}
    	}
    }

    /**
     * 发射粒子随机数
     *
     */
    public void emitRandom(
    	int glyph, int n,
    	int x, int y,
    	int speedStart,
		int speedEnd,
		int baseSpeedRand,
		int angleSpinMax,
		int angleSpinStepRand,
		int sizeStart,
		int sizeEnd,
		int sizeJitterRand,
	    int startAlpha,
	    int endAlpha,
		int lifetimeStart,
		int lifetimeEnnd,
		int angleStart,
		int angleEnd,
		int gravity,
		int group,
		int scale,
		int layer) {
    	// The count is rand.nextInt() % (n + 1); when it comes out 0, spawnParticles returns at
    	// once and nothing spawns.
    	spawnParticles(
    		glyph,rand.nextInt()%(n+1),
			x, y,
			speedStart, speedEnd, baseSpeedRand,
			angleSpinMax, angleSpinStepRand,
			sizeStart, sizeEnd, sizeJitterRand,
			startAlpha, endAlpha,
			lifetimeStart, lifetimeEnnd,
			angleStart, angleEnd,
			gravity, group,scale,layer
    	);
    }

    /**
     * 发射粒子
     * @param n 产生粒子数
     * @param x 坐标 x
     * @param y 坐标 y
     * @param speedStart 速度初始
     * @param speedEnd 速度结束
     * @param baseSpeedRand 速度随机标准值
     * @param angleSpinMax 自旋转范围最大值
     * @param angleSpinStepRand 自旋转随机标准值
     * @param sizeStart 大小初始
     * @param sizeEnd 大小结束
     * @param sizeJitterRand 大小随机标准值
     * @param lifetimeStart 生命周期初始
     * @param lifetimeEnnd 生命周期结束
     * @param angleStart 角度初始
     * @param angleEnd 角度结束
     * @param gravity 设置重力
     * @param group 粒子组索引值
     * @param scale 粒子比例
     * @param layer 渲染图层
     */
    public void spawnParticles(int glyph,
    		              int n,
                          int x, int y,
                          int speedStart, int speedEnd, int baseSpeedRand,
                          int angleSpinMax, int angleSpinStepRand,
                          int sizeStart, int sizeEnd, int sizeJitterRand,
                          int startAlpha, int endAlpha,
                          int lifetimeStart, int lifetimeEnnd,
                          int angleStart, int angleEnd,
                          int gravity, int group, int scale, int layer ) {
        if (n == 0) return;
      //产生随机范围
        int jitterX = 0;
        int jitterY = 0;
        if (emitterType==1||emitterType==101){
        	// Emitter types 1 and 101 offset the spawn point by a random jitter drawn once per
        	// call, so every particle of the call shares it; the offset is multiplied by 100 when
        	// added to x and y.
        	jitterX = rand.nextBits()%(rangeX*scale/100/2);
        	jitterY = rand.nextBits()%(rangeY*scale/100/2);
        }
        // Every later modulus needs a nonzero right side, so empty lifetime and angle spans become
        // width 1 and zero random widths become 1.
        if (lifetimeEnnd-lifetimeStart<=0) lifetimeEnnd=lifetimeStart+1;
        if (angleEnd-angleStart<=0) angleEnd=angleStart+1;
        if (baseSpeedRand ==0) baseSpeedRand =1;
        if (angleSpinMax ==0) angleSpinMax =1;
        if (angleSpinStepRand ==0) angleSpinStepRand =1;
        if (sizeJitterRand ==0) sizeJitterRand =1;
        // 进行粒子数运算
        int start;
        int count = 0;
        // 生命周期初始与经过
        this.sizeMid = (sizeStart + sizeEnd) / 2;
        this.speedMid = (speedStart + speedEnd) / 2;
        // With recycling on, the free-slot search resumes at the last slot claimed instead of slot
        // 0, which spreads claims around the ring.
        if (recycle) {
            start = lastSpawnIndex;
        } else {
            start = 0;
        }
        // Visits each of the 2500 slots at most once; if fewer than n are free, it claims those it
        // finds and leaves lastUpdate unchanged.
        for (int i=start; i<start + 2500; i++) {
            // 循环检索
            int index = i % 2500;
            if (particles[index].alive) continue;
            //----------------
            // 粒子状态设定
            //----------------
			particles[index].alive = true;
			particles[index].layer = layer*10;
			particles[index].owner = id;
			particles[index].group = group;
			// Lifetime is lifetimeStart plus a random step within the span; for 40 to 60 that adds
			// rand.nextInt() % 20.
			particles[index].lifetime = lifetimeStart + rand.nextInt()%(lifetimeEnnd-lifetimeStart);
	        particles[index].age = 0;
	        // frameOffset is the fixed colour progress read by mode 3 and the alt curve.
	        particles[index].frameOffset = rand.nextInt() % particles[index].lifetime;
	        particles[index].glyph = glyph;
            // 位置与大小
	        particles[index].x = x + jitterX*100;
	        particles[index].y = y + jitterY*100;
	  		particles[index].angle = angleStart + (rand.nextInt()%(angleEnd-angleStart));
	  		// baseSize comes from the setSizeFactor value, scaled by scale percent.
	  		particles[index].baseSize = sizeFactor*scale/100;
	  		particles[index].scale = scale;
            // 速度（停留位置) - 固定设定
            this.speedStart = speedStart;
            this.speedEnd = speedEnd;
	  		particles[index].baseSpeed = (rand.nextInt() % (baseSpeedRand));
	  		particles[index].spin = (rand.nextInt() % (angleSpinMax));
	  		particles[index].spinStep = (rand.nextInt() % (angleSpinStepRand));
	  		// 大小（停留位置) - 固定设定
	  		this.sizeStart = sizeStart;
	  		this.sizeEnd = sizeEnd;
	  		particles[index].sizeJitter =  (rand.nextInt() % (sizeJitterRand));
	  		// 透明度（停留位置)
	  		this.startAlpha = startAlpha;
	  		this.endAlpha = endAlpha;
	  		// 设置重力
	  		this.gravity = gravity;
	  		// 初期值
	  		particles[index].vy = 0;
            // 设置最后值
			if (recycle) {
				// lastSpawnIndex tracks the newest claimed slot; renderGroup and the renderWith
				// calls begin drawing one slot after it.
				lastSpawnIndex = index;
			}
			// 计算计数
			count++;
			if (count == n) {
				// Only a spawn that reaches n marks the emitter active for the next 300 Clock
				// units.
				lastUpdate = Clock.now();
				break;
			}
		}

    }
    /**
     * 获取指定值
     * @param index 粒子编号
     * @return 指定之透明度
     */
    public int getParticleValue(int index) {
    	// Same alpha that drawParticle computes before the type-2 override; path emitters here
    	// always use real age, never frameOffset.
    	int a = startAlpha + (endAlpha-startAlpha)	*particles[index].age/particles[index].lifetime;

    	int lifePercent =  particles[index].age*100/particles[index].lifetime;
    	if (this.emitterType/100==1) {
    		a = curveValue(pathStart,pathMid,pathEnd,pathFinal, stage1Time,stage2Time,lifePercent);
    	}
    	return a;
    }

	public int getLastUpdate() {
		return lastUpdate;
	}

	public int getId() {
		return id;
	}

	/**
	 * Two-segment interpolation over t in 0..100: from start to mid until breakPoint, then from
	 * mid to end. With start 100, mid 60, end 20 and break 50, t 25 gives (25*100 + 25*60)/50 =
	 * 80, and t 75 gives (25*60 + 25*20)/50 = 40.
	 */
	public int lerpCurve(int start, int mid, int end, int breakPoint, int t) {
		if (t<breakPoint) {
			return ((breakPoint-t)*start + (t)*mid) / breakPoint;
		}
		else {
			return  ((100-t)*mid + (t-breakPoint)*end) / (100-breakPoint);
		}
	}

	public boolean isAlive(int index) {
		if (!particles[index].alive) {
			return false;
		}
		else if (particles[index].owner!=id) {
			return false;
		}
		return true;
	}

	public void render(Canvas2[] array, ViewState svwg) {
		// Draws group 0 only; other groups need renderGroup.
		if (Clock.now()-getLastUpdate()>300) {
			return;
		}
		renderGroup(array,svwg,0);
	}

    public void renderGroup(Canvas2[] glArray ,ViewState svwg, int group) {
		if (Clock.now()-getLastUpdate()>300) {
			return;
		}
        int start = 0;
        // With recycling on, drawing walks the ring starting just after the newest claimed slot,
        // which sets the draw order.
        if (recycle) start = lastSpawnIndex+1;
        for (int i=start; i<start+2500; i++) {
            // 循环渲染 p
            int index = i % 2500;
            if (!particles[index].alive) continue;
            if (particles[index].owner!=id) continue;
            if (particles[index].group!=group) continue;
            // 画在画布上
            drawParticle(glArray, svwg,  index,group);
        }
    }

    /**
     * One pass over the pool draws the particles of this emitter and p2 in slot order, each with
     * its owner's settings. It stays active while either emitter is active, and the start slot
     * follows this emitter's recycle state.
     */
    public void renderWithOne(Canvas2[] array, ViewState svwg, ParticleEmitter p2, int group) {
		if (Clock.now()-getLastUpdate()>300
				&&Clock.now()-p2.getLastUpdate()>300) {
			return;
		}
        int start = 0;
        if (recycle) start = lastSpawnIndex+1;
        for (int i=start; i<start+2500; i++) {
            // 循环渲染 p
            int index = i % 2500;
            if (!particles[index].alive) continue;
            else {
            	if (particles[index].owner==this.getId()) {
                    // 画在画布上
                    drawParticle(array, svwg, index,group);
            	}
            	else if (particles[index].owner==p2.getId()) {
                    p2.drawParticle(array, svwg, index,group);
            	}
            }
        }
    }

    /**
     * Three-emitter form of renderWithOne; owner ids are matched in the order this, p2, p3.
     */
    public void renderWithTwo(Canvas2[] array, ViewState svwg, ParticleEmitter p2, ParticleEmitter p3, int group) {
		if (Clock.now()-getLastUpdate()>300
				&&Clock.now()-p2.getLastUpdate()>300
				&&Clock.now()-p3.getLastUpdate()>300) {
			return;
		}
        int start = 0;
        if (recycle) start = lastSpawnIndex+1;
        for (int i=start; i<start+2500; i++) {
            // 循环渲染 p
            int index = i % 2500;
            if (!particles[index].alive) continue;
            else {
            	if (particles[index].owner==this.getId()) {
                    // 画在画布上
                    drawParticle(array, svwg, index,group);
            	}
            	else if (particles[index].owner==p2.getId()) {
                    p2.drawParticle(array, svwg, index,group);
            	}
            	else if (particles[index].owner==p3.getId()) {
                    p3.drawParticle(array, svwg, index,group);
            	}
            }
        }
    }

	/**
	 * Overrides the size curve's middle value and break percent; spawnParticles later resets the
	 * middle to the midpoint.
	 */
	public void setSizeCurve(int sizeMid, int sizeBreak) {
		this.sizeMid = sizeMid;
		this.sizeBreak = sizeBreak;
	}

	public void setSpeedCurve(int speedMid, int speedBreak) {
		this.speedMid = speedMid;
		this.speedBreak = speedBreak;
	}

	public void setRecycle(boolean recycle) {
		this.recycle = recycle;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

    /**
     * Read at spawn to set each particle's baseSize.
     */
    public void setSizeFactor(int sizeFactor) {
        this.sizeFactor = sizeFactor;
    }

	/**
	 * Replaces the colour curve after construction, with the same path-type mapping as the
	 * constructor. For path types, pathTime and pathEnd become the middle path values and the
	 * stages reset to 33 and 66; for other types they are the stage percentages.
	 */
	public void configure(
		int redStart, int greenStart, int blueStart, int pathStart,
		int redMid,  int greenMid,  int blueMid,  int pathTime,
		int redEnd, int greenEnd, int blueEnd, int pathEnd,
		int redFinal, int greenFinal, int blueFinal, int pathFinal
	) {
		this.redStart = redStart; this.greenStart = greenStart; this.blueStart = blueStart;
		this.redMid  = redMid; this.greenMid  = greenMid; this.blueMid  = blueMid;
		this.stage1Time = pathTime;
		this.redEnd  = redEnd; this.greenEnd  = greenEnd; this.blueEnd  = blueEnd;
		this.stage2Time = pathEnd;
		this.redFinal  = redFinal; this.greenFinal  = greenFinal; this.blueFinal  = blueFinal;
		if (emitterType/100==1) {
			this.pathStart = pathStart;
			pathMid = pathTime;
			this.pathEnd = pathEnd;
			this.pathFinal = pathFinal;
			this.stage1Time = 33;
			this.stage2Time = 66;
		}
	}

	/**
	 * true makes drawParticle take colour progress from frameOffset, as mode 3 does.
	 */
	public void setAltCurve(boolean reuseParticle) {
		this.useAltCurve = reuseParticle;
	}

	/**
	 * Steps each live particle of this emitter once. After 300 Clock units without a completed
	 * spawn, the whole emitter is skipped, so its particles stop moving and keep their slots.
	 */
	public void updateAll() {
		if (Clock.now()-lastUpdate>300) {
			return;
		}
        for (int index=0; index<2500; index++) {
            if (!particles[index].alive) continue;
            if (particles[index].owner!=id) continue;
            // 更新粒子
            updateParticle(index);
        }
	}

	/**
	 * Steps the particles of this emitter and p2 in one pass, each through its owner's
	 * updateParticle so that owner's speed curve and gravity apply; it runs while either emitter
	 * is active.
	 */
	public void updateWithOne(ParticleEmitter p2) {
		if (Clock.now()-getLastUpdate()>300
				&&Clock.now()-p2.getLastUpdate()>300) {
			return;
		}
        for (int index=0; index<2500; index++) {
            if (!particles[index].alive) continue;
            else {
            	if (particles[index].owner==this.getId()) {
                    // 更新粒子
            		updateParticle(index);
            	}
            	else if (particles[index].owner==p2.getId()) {
                    p2.updateParticle(index);
            	}
            }
        }
	}

	/**
	 * Three-emitter form of updateWithOne.
	 */
	public void updateWithTwo(ParticleEmitter p2, ParticleEmitter p3) {
		if (Clock.now()-getLastUpdate()>300
				&&Clock.now()-p2.getLastUpdate()>300
				&&Clock.now()-p3.getLastUpdate()>300) {
			return;
		}
        for (int index=0; index<2500; index++) {
            if (!particles[index].alive) continue;
            else {
            	if (particles[index].owner==this.getId()) {
                    // 更新粒子
            		updateParticle(index);
            	}
            	else if (particles[index].owner==p2.getId()) {
                    p2.updateParticle(index);
            	}
            	else if (particles[index].owner==p3.getId()) {
                    p3.updateParticle(index);
            	}
            }
        }
	}

}
