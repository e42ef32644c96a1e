import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

  // Размеры карты + буфера для отрисовки
  public  int width;
  public  int height;
  private Image[]	buffers;
  private int 		bufferIndex = 0;

  // Позиция камеры в прошлом кадре
  public  int lastX,lastY;
  /**
   * Setting this false makes the next render redraw the whole map instead of scrolling the last
   * frame.
   */
  public  boolean initialized = false;
  // Изображения тайлов фона
  private Image[] tileImages;


  // Сопоставление ID тайлов из карты с индексами изображений
  // Элемент с индексом ID-1 — индекс изображения в tileImages или -1
  private byte[] tileIndexMap = {
    // тайлы 1-20
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, -1, -1, -1, -1, -1, -1,
    // тайлы 21-35
    21, 22, 23, 24, 25, 14, 15, 16, 17, 18, 19, 20, -1, -1, -1,
    // тайлы 36-50
    38, 39, 42, 43, 44, 45, 46, 47, 48, 49, 40, 41, -1, -1, -1,
    // тайлы 51-65
    26, 27, 30, 31, 32, 33, 34, 35, 36, 37, 28, 29, -1, -1, -1,
  };

  // Двумерный массив ID тайлов [x][y]
  public byte[][] tiles;

  // Свойства объектов на карте
  public int objectCount;
  public int imageCount;

  public int[] objectX, objectY;
  public byte[] objectType;

  // Изображения объектов
  private Image[] objectImages;

  // Тип столкновения для каждого ID тайла
  private byte[] tileCollision = {
    0,0,1,1,1,0,0,0,1,1,1,0,0,0,
    0,0,0,0,0,0,0,0,0,1,1,1,0,0,
    0,0,1,1,1,0,0,0,1,1,1,2,0,0,
    0,1,1,1,1,1,0,0,0,0,0,0,0,0,
    0,0,0,0,0,0,0,0,0,0
  };

  // Конструктор карты, инициализация массива тайлов
  public TileMap(int mapWidth, int mapHeight,int id)
  {
    // Установка размеров карты
    int index = 0;
    // tiles is indexed [x][y], width first.
    width = mapWidth;
    height = mapHeight;

    // Создание двумерного массива для хранения ID тайлов
    tiles  = new byte[width][height];

    try
    {
      // Загрузка изображений для тайлов фона
      ImageBank tileBank = new ImageBank();
      tileBank.open("/vintiles2.pak");
      tileBank.markUsed(0, 50);
      tileBank.refreshCache();
      // tileIndexMap values must stay below 50, the number of images loaded here.
      tileImages = tileBank.getImageRange(0, 50);

      // Установка размеров тайла и расчеты для масштабирования
      Midlet.tileSize = tileImages[0].getHeight();
      Midlet.twoTiles = Midlet.tileSize*2;
      Midlet.fiveTiles = Midlet.tileSize*5;
      Midlet.twelveTiles = Midlet.tileSize*12;
      // Example: screen height 208, tile 16 and sizes[5] 14 give 208 - 32 - 16 = 160.
      Midlet.playAreaHeight = Midlet.screenHeight - (Midlet.tileSize*2) -
           GameConfig.sizes[5]*8/7;


      // Integer division: level 1 with playAreaHeight 160 gives 1000 / 160 = 6. A zero height
      // throws and lands in the catch.
      Midlet.speedFactor = 250*(Midlet.level+3) / Midlet.playAreaHeight;

      // Смещение по вертикали для центрирования
      Midlet.verticalOffset = (Midlet.heights[2] - Midlet.tileSize) / 2;

      // Загрузка изображений объектов
      imageCount = 6;
      // objectType values must stay below imageCount, or drawObjects reads past objectWidths.
      if( Midlet.liteMode )
        imageCount = 3;

      objectImages = new Image[imageCount];

      // Массивы для размеров объектов
      Midlet.objectWidths = new int[imageCount];
      Midlet.objectHeights = new int[imageCount];

      // Загрузка и сохранение размеров каждого изображения объекта
      for(int i=0;i<imageCount;i++)
      {
        // index counts the object images attempted, so image i is reported as i+1. A value of 0
        // means failure before the first object image.
        index++;
        objectImages[i] = Image.createImage("/images/object" + i + ".png");

        Midlet.objectWidths[i] = objectImages[i].getWidth();
        Midlet.objectHeights[i]= objectImages[i].getHeight();
      }

      // Расчет полного размера уровня в пикселях
      Midlet.levelWidth = width * Midlet.tileSize;
      Midlet.levelHeight = height * Midlet.tileSize;

      // Создание двойного буфера для отрисовки
      buffers = new Image[2];
      for (int i = 0; i < 2; ++i)
      {
        buffers[i] = Image.createImage(Midlet.screenWidth, Midlet.screenHeight);
        lastX = 0;
      }

    }
    catch (Exception e)
    {
      // After a failure, fields set later in the try, such as buffers, stay null.
      Midlet.errorMessage = "error in map img" + index;
    }

  }

  // Освобождение памяти, используемой изображениями объектов
  public final void releaseObjectImages()
  {
    try
    {
      for (int z=objectImages.length-1;z>=0;z--)
        objectImages[z] = null;
    }
    catch (Exception e)
    {}

    System.gc();

  }

  // Отрисовка тайловой карты и объектов
  public final void render(Graphics g, int cameraX, int cameraY)
  {

    // Индекс буфера предыдущего кадра
    int lastFrame = bufferIndex;
    // Переключение между двумя буферами для двойной буферизации
    if (bufferIndex == 0)
      bufferIndex = 1;
    else
      bufferIndex = 0;

    // Получение графического контекста текущего буфера
    Graphics g_ = buffers[bufferIndex].getGraphics();

    // Later frames copy the previous buffer shifted by the camera delta and redraw only the
    // exposed strips. Example: camera x going from 100 to 104 draws the old frame at x -4. Objects
    // go straight to g, so they never enter the buffer that gets scrolled.
    if(initialized)
    {
      // Заливка фона буфера
      g_.setColor(111, 171, 238);
      g_.fillRect(0, 0, Midlet.viewWidth, Midlet.viewHeight);

      // Сдвигаем изображение прошлого кадра
      g_.drawImage(buffers[lastFrame], lastX - cameraX, lastY - cameraY, 0);
      // Затем по-тайлово
      drawTiles(g_, cameraX, cameraY,true);
    }
    else
    {

      // Заливка фона буфера
      g_.setColor(111, 171, 238);
      g_.fillRect(0, 0, Midlet.viewWidth, Midlet.viewHeight);

      drawTiles(g_, cameraX, cameraY,false);
      initialized = true;
    }

    // Вывод собранного буфера на экран
    g.drawImage(buffers[bufferIndex], 0, 0, 0);

    // Рисуем объекты поверх тайлов
    this.drawObjects(g, cameraX, cameraY);

    // Must come after drawTiles, which compares these with the new camera position.
    lastX = cameraX;
    lastY = cameraY;

  }

  // МЕТОД ОТРИСОВКИ ТАЙЛОВОЙ КАРТЫ (оптимизированный для рендеринга только видимых тайлов)
  private void drawTiles(Graphics g, int cameraX, int cameraY,boolean diff)
  {
    // Преобразуем координаты камеры в индексы тайлов
    int startTileX = cameraX / Midlet.tileSize;
    int startTileY = cameraY / Midlet.tileSize;


    // Смещение внутри тайла
    int ofs_x = cameraX % Midlet.tileSize;
    int ofs_y = cameraY % Midlet.tileSize;

    // Начальная позиция для отрисовки тайлов на экране (с учетом смещения)
    int startX = -ofs_x;
    int startY = -ofs_y;

    // Количество тайлов, помещающихся на экране
    int columnsOnScreen = 2 + (Midlet.screenWidth / Midlet.tileSize);
    // Two extra tiles cover the partly visible tiles at both edges.
    int rowsOnScreen = 2 + (Midlet.screenHeight / Midlet.tileSize);

    // Два прохода: по столбцам и по строкам
    for(int i=0;i<2;i++){

      int beginRow = 0;
      int endRow =  rowsOnScreen;

      int beginCol = 0;
      int endCol = columnsOnScreen;


      // Pass 0 redraws three columns at the leading horizontal edge and pass 1 three rows at the
      // leading vertical edge. An axis without movement is skipped. The camera must not move
      // further per frame than these strips reach.
      if(diff){

        if(lastX==cameraX && lastY==cameraY)
          return;

        // Дорисовываем только открывшуюся полосу
        if(i==0){

          if(lastX<cameraX){
            beginCol=endCol-3;
          } else
            if(lastX>cameraX){
              endCol=3;
            } else continue;

        } else{

          if(lastY<cameraY){
            beginRow=endRow-3;
          } else
            if(lastY>cameraY){
              endRow=3;
            } else continue;


        }



      } else {

        // A full redraw needs only one pass.
        if (i == 1) return;

      }


      // Clamp to the map so that tile indices stay inside tiles.
      if(endRow + startTileY > height)
        endRow = height - startTileY;

      if(endCol + startTileX > width)
        endCol = width - startTileX;

      for(int y = beginRow, currentY = startY + (beginRow*Midlet.tileSize); y < endRow; y++, currentY += Midlet.tileSize)
      {
        if(startTileY + y >= 0)
        {
          for(int x = beginCol, currentX = startX + (beginCol*Midlet.tileSize); x<endCol; x++, currentX += Midlet.tileSize)
            drawTile(g, (startTileX + x), (startTileY + y), currentX, currentY);
        }
      }

    }
  }

  // Отрисовка одного тайла на указанных координатах экрана
  private void drawTile(Graphics g, int tileX, int tileY, int screenX, int screenY)
  {
    // Пустые тайлы и тайлы без изображения не рисуются
    if(tiles[tileX][tileY] != 0)
      if(tileIndexMap[tiles[tileX][tileY]-1] >= 0)
        g.drawImage(tileImages[tileIndexMap[tiles[tileX][tileY]-1]], screenX, screenY, 0);
  }

  // Определить тип столкновения для тайла по координатам в тайлах
  public final byte getCollision(int x, int y)
  {
    try
    {
      // tileCollision is indexed by the raw tile ID, while tileIndexMap uses ID - 1.
      return tileCollision[tiles[x][y]];
    }
    catch (Exception e)
    {
      // На выходящих за границы возвращаем 0 (нет столкновения)
      return 0;
    }
  }

  // Установить параметры для объекта с заданным индексом
  public final void setObject(int index, int type, int tileX, int tileY)
  {
    // Requires allocObjects with objectCount already set. Tile coordinates become pixels.
    objectX[index] = tileX * Midlet.tileSize; // Координаты в пикселях
    objectY[index] = tileY * Midlet.tileSize; // Координаты в пикселях
    objectType[index] = (byte) type; // Тип объекта
  }

  // Выделить память для массивов свойств объектов
  public final void allocObjects()
  {
    // objectCount must be set first, and reallocating drops objects already placed.
    objectX = new int[objectCount];
    objectY = new int[objectCount];
    objectType = new byte[objectCount];
  }

  // Отрисовка всех объектов, находящихся в зоне видимости камеры
  public final void drawObjects(Graphics g, int cameraX, int cameraY)
  {
    // Tested in world coordinates against the camera rectangle, then shifted to screen space by
    // the view origin. Objects that only touch the view edge are skipped.
    for (int z = 0; z < objectCount; ++z)
    {
      // Проверяем: находится ли объект в зоне видимости?
      if(GameUtil.rectsOverlap(objectX[z], objectY[z], Midlet.objectWidths[objectType[z]], Midlet.objectHeights[objectType[z]], cameraX, cameraY, Midlet.viewWidth, Midlet.viewHeight))
      {
        // Преобразуем в экранные координаты и рисуем объект
        drawObject(g, z, objectX[z] - cameraX + Midlet.viewX, objectY[z] - cameraY +  Midlet.viewY);
      }
    }
  }

  // Отрисовка отдельно взятого объекта с указанием типа
  private void drawObject(Graphics g, int index, int x, int y)
  {
    // Объект типа 1 не рисуется, пока флаг скрытия не сброшен
    if(objectType[index] == 1 && Midlet.hideObject != 0)
      return;

    // Рисуем изображение объекта
    g.drawImage(objectImages[objectType[index]], x, y, 0);
  }

  // Проверка, является ли указанный тайл опасным
  public final boolean isHazard(int x, int y)
  {
    try
    {
      // Проверка диапазона ID тайлов 28-29
      if(tiles[x][y] >= 28 && tiles[x][y] <= 29)
        return true;
      else
        return false;
    }
    catch (Exception e)
    {
      // Возврат false при попытке доступа за пределы карты
      return false;
    }
  }

}
