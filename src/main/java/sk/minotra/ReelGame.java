/*
 * Runs a three-reel slot game in which each reel holds eleven shuffled symbols and three scattered
 * multipliers, and rows 0 to 2 of each reel form the visible window. spinReels refills the unheld
 * reels, may force a winning row by rotating reels through applyWin, and charges the bet. stopReel
 * steps a reel while spins remain, and startSpin settles the payout, meter and gamble offer.
 * evaluateLine turns a row into a payTable index; only the middle row counts at the low bet, and
 * all three rows count at the high bet.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class ReelGame implements Persistable {
  public final static int[] betLevels = new int[] { 20, 50 };
  public final static int[] payTable =
  new int[] {
    100, 200, 300, 400, 500, 600, 800, 1200, 1600, 2000, 3500, 7000
  };
  
  /**
   * Weights for the draw in spinReels when no reel is held; they sum to 1900, the bound passed to
   * randomIndex there.
   */
  private final static int[] symbolWeights = new int[] {
    400, 350, 300, 250, 200, 150, 100, 50, 40, 30, 20, 10
  };
  
  /**
   * Values a multiplier can take; reelMultipliers stores an index into this array, or -1 for a
   * slot without one.
   */
  private final static int[] multipliers = new int[] { 1, 2, 3 };
  
  /**
   * Weights for picking a multiplier index in fillReel: a draw below 65 gives index 0, below 90
   * index 1, otherwise index 2.
   */
  private final static int[] reelWeights = new int[] { 65, 25, 10 };
  
  private GameScreen random;
  
  private int credits;
  private int spinCount;
  private int meter;
  private int winAmount;
  private int bet;
  /**
   * Per reel, eleven slots of symbol numbers, with reelMultipliers kept aligned slot for slot.
   */
  private int[][] reelSymbols;
  private int[][] reelMultipliers;
  private boolean[] held;
  private boolean canGamble;
  private boolean holdPending;
  private boolean spinReady;
  
  public ReelGame(GameScreen random) {
    this.random = random;
    
    reelSymbols = new int[3][11];
    reelMultipliers = new int[3][11];
    held = new boolean[3];
    
    reset();
  }
  
  public final void reset() {
    credits = 1000;
    spinCount = 4;
    meter = 0;
    
    for(int i = 0; i < 3; i++) {
      fillReel(i);
      held[i] = false;
    }
    
    canGamble = false;  
    spinReady = false;
    bet = betLevels[0];
  }

  
  /**
   * Each reel accepts symbols 0 to 9 plus one special: reel 0 takes 10, reel 1 takes 11, reel 2
   * takes 12.
   */
  private static boolean isAllowedSymbol(int reel, int symbol) {
    switch (reel) {
      case 0:
        if (symbol == 11 || symbol == 12) {
          return false;
        }
        break;

      case 1:
        if (symbol == 10 || symbol == 12) {
          return false;
        }
        break;

      case 2:
        if (symbol == 10 || symbol == 11) {
          return false;
        }
        break;
    }

    return true;
  }
  
  /**
   * Clears every slot to -1, then offers symbols 0 to 12 in turn, and each allowed one goes into a
   * random free slot found by probing forward with wrap-around. There are 11 allowed symbols and
   * 11 slots, so one pass fills the reel with each allowed symbol exactly once.
   */
  private void fillReel(int reelNo) {
    for(int i = 0; i < 11; i++) {
      reelSymbols[reelNo][i] = -1;
      reelMultipliers[reelNo][i] = -1;
    }
    
    int start;
    int slot;   
    int multiplierSlot; 
    
    // cycle through the symbols until every slot of the reel is taken,
    // then scatter three multipliers over it
    int symbol = 0;
    while(true) {
      start = slot = random.randomIndex(11, true);
      
      while(reelSymbols[reelNo][slot] != -1) {
        slot++;
        if(slot >= reelSymbols[reelNo].length) {
          slot = 0;
        }
        
        if(slot == start) {
          break;
        }
      }
      
      // The reel is full only when the start slot is taken and probing came back to it; a free
      // start slot also leaves slot equal to start.
      if(reelSymbols[reelNo][start] != -1 && slot == start) {
        for(int l = 0; l < 3; l++) {
          multiplierSlot = random.randomIndex(11, true);
     
          while(reelMultipliers[reelNo][multiplierSlot] != -1) {
            multiplierSlot++;
        
            if(multiplierSlot >= reelMultipliers[reelNo].length) {
              multiplierSlot = 0;
            }
          }
      
          // The first n whose running weight sum exceeds the draw is stored; for example, r = 70
          // passes 65 and stops at 90, giving index 1.
          int r = random.randomIndex(100, true);
          int limit = 0;
          for(int n = 0; n < reelWeights.length; n++) {
            limit += reelWeights[n];
      
            if(r < limit) {
              reelMultipliers[reelNo][multiplierSlot] = n;
        
              break;
            }
          }
        }
        
        return;
      }
      
      if(isAllowedSymbol(reelNo, symbol)) {
        reelSymbols[reelNo][slot] = symbol;
      }
      
      symbol++;
      if(symbol >= 13) {
        symbol = 0;
      }
    }
  }
  
  private int countHeld() {
    int count = 0;
    
    for(int i = 0; i < held.length; i++) {
      if(held[i]) {
        count++;
      }
    }
    
    return count;
  }
  
  /**
   * A middle row of three 1s evaluates to index 2 and adds 300.
   */
  private int calculatePayout() {
    int topWin = -1;
    int middleWin = evaluateLine(1);
    int bottomWin = -1;
    
    if(bet == betLevels[1]) {
      topWin = evaluateLine(0);
      bottomWin = evaluateLine(2);
    }
    
    int payout = 0;
    
    if(topWin >= 0) {
      payout += payTable[topWin];
    }
    
    if(middleWin >= 0) {
      payout += payTable[middleWin];
    }
    
    if(bottomWin >= 0) {
      payout += payTable[bottomWin];
    }
    
    return payout;
  }
  
  public final int totalMultiplier() {
    int sum = 0;
    
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 3; j++) {
        if(reelMultipliers[i][j] != -1) {
          sum += multipliers[reelMultipliers[i][j]];
        }
      }
    }
    
    return sum;
  }
  
  /**
   * Like totalMultiplier, except that at the low bet only the middle row's multipliers count.
   */
  private int sumMultipliers() {
    int sum = 0;
    
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 3; j++) {
        if((bet != betLevels[0] || j == 1) &&
              reelMultipliers[i][j] != -1) {
          sum += multipliers[reelMultipliers[i][j]];
        }
      }
    }
    
    return sum;    
  }
  
  /**
   * Rotates a reel one slot toward higher indices, with slot 10 wrapping to 0; both arrays move
   * together, so each symbol keeps its multiplier.
   */
  private void shiftReel(int reel) {
    int temp = reelSymbols[reel][10];
    
    for(int i = 9; i >= 0; i--) {
      reelSymbols[reel][i + 1] = reelSymbols[reel][i];
    }
    
    reelSymbols[reel][0] = temp;
    
    temp = reelMultipliers[reel][10];
    for(int i = 9; i >= 0; i--) {
      reelMultipliers[reel][i + 1] = reelMultipliers[reel][i];
    }
    
    reelMultipliers[reel][0] = temp;    
  }
  
  /**
   * Turns a payTable index into the symbol the reel must show, then rotates the reel until that
   * symbol reaches the given row. Index 1 (a mixed 6/7 row) picks 6 or 7 at random, and index 8
   * uses each reel's own special symbol.
   */
  private void applyWin(int reel, int win, int line) {
    int symIndex = 0;
    
    System.out.println("WIN: " + win);
    switch (win) {
      case 0:
        symIndex = 0;
        
        break;

      case 1:
        symIndex = 6 + random.randomIndex(2, true);
        
        // If reels 0 and 1 already match on this row, reel 2 takes the other of 6 and 7, so the
        // row does not become three of a kind worth 9 or 10.
        if (reel == 2 && reelSymbols[0][line] == reelSymbols[1][line]) {
          symIndex = reelSymbols[0][line] == 6 ? 7 : 6;          
        }
        
        break;

      case 2:
        symIndex = 1;
        
        break;

      case 3:
        symIndex = 2;
        
        break;

      case 4:
        symIndex = 3;
        
        break;

      case 5:
        symIndex = 4;
        
        break;

      case 6:
        symIndex = 5;
        
        break;

      case 7:
        symIndex = 8;
        
        break;

      case 8:
        switch (reel) {
          case 0:
            symIndex = 10;
            
            break;

          case 1:
            symIndex = 11;
            
            break;

          case 2:
            symIndex = 12;
            
            break;
        }
        
        break;

      case 9:
        symIndex = 7;
        
        break;

      case 10:
        symIndex = 6;
        
        break;

      case 11:
        symIndex = 9;
        
        break;     
    }
    
    while(reelSymbols[reel][line] != symIndex) {
      shiftReel(reel);
    }
  }
  
  /**
   * Maps a symbol to the payTable index its three of a kind pays, as evaluateLine does; 10 to 12
   * map to 8, the index of the 10-11-12 row. Symbol 6 gives 10, which pays 3500.
   */
  public final static int mapSymbol(int symIndex) {
    switch(symIndex) {
      case 0:
        return 0;
        
      case 1:
        return 2;
        
      case 2:
        return 3;
        
      case 3:
        return 4;
        
      case 4:
        return 5;
        
      case 5:
        return 6;
        
      case 6:
        return 10;
        
      case 7:
        return 9;
        
      case 8:
        return 7;
        
      case 9:
        return 11;

      case 11:
      case 12:
      case 10:
        return 8;
    }
    
    return -1;
  }
  
  /**
   * A special symbol counts toward a held win only on its own reel; symbols 0 to 9 always qualify.
   */
  private static boolean isHoldable(int symIndex, int reel) {
    if((symIndex == 10 && reel != 0) || 
        (symIndex == 11 && reel != 1) ||
          (symIndex == 12 && reel != 2)) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Returns -1 or a payTable index. Three equal symbols from 0 to 9 give their mapSymbol index, a
   * mix of 6s and 7s gives 1, and 10, 11, 12 across the reels give 8.
   */
  private int evaluateLine(int line) {    
    boolean match = true;
    
    for(int i = 1; match && i < 3; i++) {
      if(reelSymbols[0][line] != reelSymbols[i][line]) {               
        match = false;
        
        break;
      }
    }
    
    if(match) {
      switch(reelSymbols[0][line]) {
        case 0:
          return 0;
          
        case 1:
          return 2;
          
        case 2:
          return 3;
          
        case 3:
          return 4;
          
        case 4:
          return 5;
          
        case 5:
          return 6;
          
        case 6:
          return 10;
          
        case 7:
          return 9;
          
        case 8:
          return 7;
          
        case 9:
          return 11;            
      }
    }
    else if(reelSymbols[0][line] == 6 || reelSymbols[0][line] == 7) {     
      match = true;
      
      for(int i = 0; match && i < 3; i++) {
        if(reelSymbols[i][line] != 6 && reelSymbols[i][line] != 7) {
          match = false;
          
          break;  
        }
      }
      
      if(match) {
        return 1;
      }
      else {
        return -1;
      }
    }
    else if(reelSymbols[0][line] == 10 && reelSymbols[1][line] == 11 &&
              reelSymbols[2][line] == 12) {
      return 8;
    }
    
    return -1;
  }
  
  public final boolean hasWin() {
    if(bet == betLevels[0]) {
      if(evaluateLine(1) >= 0) {
        return true;
      }        
    }
    else {
      boolean win = false;
      
      if(evaluateLine(0) >= 0) {      
        win = true;
      }
      else if(evaluateLine(1) >= 0) {      
        win = true;
      }
      else if(evaluateLine(2) >= 0) {      
        win = true;
      }
      
      return win;
    }
    
    return false;
  }
  
  /**
   * winAmount comes from the current reels. The meter restarts from 0 unless a hold is pending,
   * then grows by the multipliers counted for the bet, capped at 10.
   */
  public final void startSpin(boolean resetMeter) {
    winAmount = calculatePayout();
    
    if(!holdPending) {
      meter = 0;
    }
    
    addToMeter(sumMultipliers());

    if(resetMeter) {
      meter = 0;
    }
    
    for(int i = 0; i < 3; i++) {
      held[i] = false;
    }
            
    // A gamble is offered only after a spin with no win, on a draw below 40.
    canGamble = random.randomIndex(100, true) < 40 && winAmount <= 0;
    
    // A hold is offered only when canSpin(true) is false and the meter is below 8, on a draw below
    // 20.
    holdPending = (!canSpin(true) && 
                   !isMeterHigh() ?
                   random.randomIndex(100, true) < 20 : 
                   false);
  }
  
  public final void resetSpin() {
    startSpin(true);
    
    canGamble = false;
  }
  
  /**
   * forcedWin holds the payTable index to force (or -1) and the row to place it on; only unheld
   * reels are rotated.
   */
  public final void spinReels() {      
    for(int i = 0; i < 3; i++) {
      if(!held[i]) {
        fillReel(i);
      }
    }
        
    int win = 0;
    // Two held reels give 30, so a draw below 30 forces a win.
    int percent = (countHeld() + 1) * 10; 
    int winRand = random.randomIndex(100, true);
    int rand;
    int line = 0;
    int limit;
    int forcedWin[] = new int[] {-1, 0};
    
    if(winRand < percent) {
      if(countHeld() > 0) {
        forcedWin[1] = 1;

        int count = 0;
        
        // With one held reel, its middle symbol decides the win on row 1, provided that symbol is
        // holdable there.
        if((count = countHeld()) == 1) {
          for(int i = 0; i < 3; i++) {
            if(held[i]) {
              forcedWin[0] = (isHoldable(reelSymbols[i][1], i) ? 
                          mapSymbol(reelSymbols[i][1]) :
                          -1);
                          
              forcedWin[1] = 1;
              break;
            }
          }
        }
        else {
          int sym[] = new int[3];
          int symCount[] = new int[3];
          
          for(int i = 0; i < 3; i++) {
            sym[i] = -1;
            symCount[i] = 0;
          }
          
          // For each row, counts the held reels showing the first holdable symbol found there,
          // then keeps the row with the largest count, taking the earliest row on a tie. A win is
          // forced only when that count is 2; for example, reels 0 and 2 holding symbol 3 on row 0
          // force index 4 onto reel 1.
          for(int i = 0; i < 3; i++) {
            for(int j = 0; j < 3; j++) {
              if(held[j]) {                
                if(sym[i] == -1 && isHoldable(reelSymbols[j][i], j)) {
                  sym[i] = reelSymbols[j][i];
                  symCount[i]++;
                }
                else if(sym[i] == reelSymbols[j][i]) {
                  if(isHoldable(reelSymbols[j][i], j)) {
                    symCount[i]++;
                  }
                }
              }
            }            
            
            line = -1;
            count = 0; 
            for(int j = 0; j < 3; j++) {
              if(count == 0) {
                line = j;                
                count = symCount[j];
                
                forcedWin[1] = j;
              }
              else if(count < symCount[j]) {
                line = j;                
                count = symCount[j];
                
                forcedWin[1] = j;
              }
            }
          }
 
          if(count == 2) {
            forcedWin[0] = mapSymbol(sym[line]);
          }
        }
        
        System.out.println("HOLD WIN: " + forcedWin[0]);
      }
      else {
        // A draw of 500 passes 400 and stops at 750, so symbol 1 is forced on the middle row,
        // paying 300.
        rand = random.randomIndex(1900, true);      
        limit = 0;
        
        for(int i = 0; i < symbolWeights.length; i++) {
          limit += symbolWeights[i];
          
          if(rand < limit) {
            forcedWin[0] = mapSymbol(i);
            forcedWin[1] = 1;
          
            break;
          }
        }      
      }
    }

    win = forcedWin[0];
    line = forcedWin[1];
    
    if(win != -1) {
      for(int i = 0; i < 3; i++) {
        if(!held[i]) {
          applyWin(i, win, line);
        }
      }
    }
    
    credits -= bet;
  }
  
  public final void updateMeter() {
    addToMeter(sumMultipliers());    
  }
  
  public final void addSpins(int val) {
    spinCount += val;
    
    if(spinCount > 99) {
      spinCount = 99;
    }
  }
  
  public final void addCredits(int val) {
    credits += val;
  }
  
  public final void clearGamble() {
    canGamble = false;
    meter = 0;
  }
      
  private void addToMeter(int val) {
    meter += val;
    
    if(meter > 10) {
      meter = 10;
    }
  }
  
  /**
   * Returns the live array, so callers see later rotations.
   */
  public final int[] getReel(int i) {
    return reelSymbols[i];
  }
  
  public final int[] getReelMultipliers(int i) {
    return reelMultipliers[i];
  }
  
  public final int getCredits() {
    return credits;
  }
  
  public final int getSpins() {
    return spinCount;
  }
  
  public final int getMeter() {
    return meter;
  }
  
  public final int getBet() {
    return bet;
  }
  
  public final void toggleBet() {
    bet = bet == betLevels[0] ? betLevels[1] : betLevels[0];
  }
  
  public final boolean isMeterHigh() {
    return meter >= 8;
  }
  
  public final boolean isMeterFull() {
    return meter >= 10;
  }
  
  public final void setHoldPending(boolean hold) {
    holdPending = true;
  }
  
  public final boolean isHoldPending() {
    return holdPending;
  }
  
  /**
   * With reels 0 and 1 held, skip 2 returns false.
   */
  public final boolean hasOtherReelFree(int skip) {
    int i = 0;
    
    for(i = 0; i < 3; i++) {
      if(i != skip && !held[i]) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Needs the startSpin offer, canSpin(true) false, a meter below 8 and no payout on the current
   * reels.
   */
  public final boolean canGamble() {
    if(!canSpin(true) && 
       !isMeterHigh() &&
       calculatePayout() == 0 && 
       canGamble) {
      return true;
    }
    
    return false;
  }
  
  public final void setHeld(int reel, boolean held) {
    this.held[reel] = held;
  }
  
  public final boolean isHeld(int reel) {
    return held[reel];
  }
  
  public final void setSpinReady() {
    spinReady = true;
  }
  
  public final void clearSpinReady() {
    spinReady = false;
  }
  
  public final boolean isAtStage4() {
    return meter == 4;
  }
  
  /**
   * Also requires the current reels to pay nothing, and some spins left when decrement is set.
   */
  public final boolean canSpin(boolean decrement) {
    return (!isMeterHigh() && spinReady && 
            (!decrement || spinCount > 0) &&
            calculatePayout() == 0);
  }
  
  /**
   * spinReady survives only while spins remain. A win on the resulting reels ends the round,
   * clearing spinReady and, when decrementing, the spins. Any pending hold is dropped.
   */
  public final void stopReel(int reel, boolean decrement) {
    if(canSpin(decrement)) {
      spinCount -= (decrement ? 1 : 0);

      shiftReel(reel);
      
      spinReady = !(decrement) || spinCount > 0;
    }

    if(hasWin()) {
      spinCount = (decrement ? 0 : spinCount);
      spinReady = false;      
    }
    
    holdPending = false;    
  }
  
  public final int getWinAmount() {
    return winAmount;
  }
  
  /**
   * Places a result on the middle row of all reels and recomputes winAmount. Without random, the
   * index is the current middle index plus lineOffset, else win, else -1. Indices past the table
   * clamp to 11, so 10 + 3 gives 11.
   */
  private void placeReels(boolean random, int lineOffset, int win) {  
    int index = this.random.randomIndex(payTable.length, true);

    if(!random) {
      if(lineOffset != -1) {
        index = evaluateLine(1) + lineOffset;
      }
      else if(win != -1) {
        index = win;
      }
      else {
        index = -1;
      }
    }
    
    if(index >= 0) {
      int winValue = index;
      
      if(winValue >= payTable.length) {
        winValue = payTable.length - 1;
      }
      
      for(int i = 0; i < 3; i++) {
        applyWin(i, winValue, 1);
      }
    }
    else {
      // Draws a symbol allowed on each reel, redrawing reel 1's until it differs from reel 0's.
      int win0 = 0, win1 = 0, win2 = 0;

      while(!isAllowedSymbol(0, (win0 = this.random.randomIndex(13, true)))) {}
      while(!isAllowedSymbol(1, (win1 = this.random.randomIndex(13, true)))) {}
      while(!isAllowedSymbol(2, (win2 = this.random.randomIndex(13, true)))) {}
      
      while(win0 == win1) {
        while(!isAllowedSymbol(1, (win1 = this.random.randomIndex(13, true)))) {}
      }
      


      applyWin(0, win0, 1);
      applyWin(1, win1, 1);
      applyWin(2, win2, 1);
    }

    winAmount = calculatePayout();     
  }
  
  public final void setWinLine(int winIndex) {
    placeReels(false, -1, winIndex);
  }
  
  public final void setWinIndexByLine(int lineOffset) {
    placeReels(false, lineOffset, -1);
  }
  
  public final void spinRandom() {
    placeReels(true, -1, -1);  
  }
  
  public final void collectWin() {
    credits += winAmount;    
    winAmount = 0;
  }
  
  public final void discardWin() {
    winAmount = 0;
  }
  
  /**
   * Must match save's order: three ints, 33 symbols, 33 multipliers, three holds and three flags;
   * bet and winAmount are not stored.
   */
  public final void load(DataInputStream dis) throws IOException {
    credits = dis.readInt();
    spinCount = dis.readInt();
    meter = dis.readInt();    
    
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 11; j++) {
        reelSymbols[i][j] = dis.readInt();
      }
    }
    
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 11; j++) {
        reelMultipliers[i][j] = dis.readInt();
      }
    }    
    
    for(int i = 0; i < 3; i++) {
      held[i] = dis.readBoolean();
    }
    
    canGamble = dis.readBoolean();
    holdPending = dis.readBoolean();
    spinReady = dis.readBoolean();    
  }

  public final void save(DataOutputStream dos) throws IOException {
    dos.writeInt(credits);
    dos.writeInt(spinCount);
    dos.writeInt(meter);
    
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 11; j++) {
        dos.writeInt(reelSymbols[i][j]);
      }
    }
    
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 11; j++) {
        dos.writeInt(reelMultipliers[i][j]);
      }
    }    
    
    for(int i = 0; i < 3; i++) {
      dos.writeBoolean(held[i]);
    }
    
    dos.writeBoolean(canGamble);
    dos.writeBoolean(holdPending);
    dos.writeBoolean(spinReady);
  }

  /**
   * Writes the same layout as save, with every value zero or false.
   */
  public final void writeDefaultState(DataOutputStream dos) throws IOException {
    dos.writeInt(0);
    dos.writeInt(0);
    dos.writeInt(0);
    
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 11; j++) {
        dos.writeInt(0);
      }
    }
    
    for(int i = 0; i < 3; i++) {
      for(int j = 0; j < 11; j++) {
        dos.writeInt(0);
      }
    }    
    
    for(int i = 0; i < 3; i++) {
      dos.writeBoolean(false);
    }
    
    dos.writeBoolean(false);
    dos.writeBoolean(false);
    dos.writeBoolean(false);    
  }
}
