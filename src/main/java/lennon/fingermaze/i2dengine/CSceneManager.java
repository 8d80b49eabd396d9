package lennon.fingermaze.i2dengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
*
* Used for hold control, draw nodes, etc
* 
*
*/
public final class CSceneManager {
    
    // текущий загрузчик карт
    private CMapLoader m_MapLoader = new CMapLoader("");
    
    // системные вещи по которым класс создался
    private FileSystem fileSystem = null;
    
    private Context m_Context = null;
    
    // контейнера сцены
    // список нодов
    private List<CNode> m_lNodeList = new ArrayList<CNode>();
    // они идут в проверку нижних
    private List<CNode> m_lCollisionCheckWhat = new ArrayList<CNode>(); 
    // список нодов по которым проверяются нижние
    private List<CNode> m_lCollisionNodeList = new ArrayList<CNode>(); 
    // список объектов столкновений
    private List<CNode> m_lCollisionObjectList = new ArrayList<CNode>(); 
    
    // внутренний список аниматоров, не привязанных ни к одному ноду
    private List<CNode> animatorNodesList = new ArrayList<CNode>();
    // кеш затронутых касанием нодов по слоям
    private Map<Integer,List<CNode>> touchedListCache = new HashMap<Integer,List<CNode>>();
    // список тайлов из которых строился бэкграунд
    private List<CMapTile> m_lBackGroundTiles = new LinkedList<CMapTile>();
    
    // список реальных стен заданных в мире
    private List<CLine> m_lWorldWallList = new ArrayList<CLine>();

    // список по которым рисуются дебаг-точки от таскания
    private List<CPoint> m_lTouchDebugList = new ArrayList<CPoint>();
    
    private CCameraNode m_CameraNode = null;
    
    // обработчик колизий
    private CCollisionListener m_CollisionListener = null;
    
    // фоновая Bitmap
    private Bitmap m_BackgroundImage = null;
    
    
    // состояние дебага уровня
    private boolean m_bDebugDraw = false;
    // показ FPS
    private boolean m_bShowFPS = false;
    // состояние дебага таскания
    private boolean m_bTouchDebug = false;
    // переменные для расчета FPS
    private long m_lElaspedTime = System.currentTimeMillis();
    private long m_lFPSCounter = 0;
    private long m_lFPS = 0;
    
    // время обновления
    private long m_lUpdateTime = 0;
    // время начала прошлого кадра
    private long m_lStartTime = System.currentTimeMillis();
    // размеры экрана лоадим оба при создании
    private int m_iScreenWidth = 0;
    private int m_iScreenHeight = 0;
    
    // текущий движок
    private I2DEngine engine = null;
    
    // размер шрифта для FPS
    private static final int FPS_TEXT_SIZE = 20;
    
    // состояние выгруженности
    private boolean unloaded = false;
    
    /**
    *
    * Конструктор
    * 
    *
    */
    public CSceneManager(I2DEngine engine,Context context, FileSystem fileSystem){
        
        // сохраняем движок
        this.engine = engine;
        
        // сохраняем файловую систему
        this.fileSystem = fileSystem;
        // загружаем размеры
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        // проинициализируем поле контекстом
        m_Context = context;
        // Screen size is read once, at construction, and is never refreshed afterwards.
        m_iScreenWidth = display.getWidth();
        m_iScreenHeight = display.getHeight();
    }
    
    /**
    *
    * возвращает файловую систему
    * 
    *
    */
    public FileSystem getFileSystem(){
        
        return fileSystem;
    }
    
    /**
    *
    * устанавливает файловую систему
    * 
    *
    */
    public void setFileSytem(FileSystem fileSystem){
    
        this.fileSystem = fileSystem;
    }
    
    /**
    *
    * возвращаем ширину экрана
    * 
    *
    */
    public float getScreenWidth() { 
        
        return m_iScreenWidth;
    }
    
    /**
    *
    * возвращаем высоту экрана
    * 
    *
    */
    public float getScreenHeight(){ 
        
        return this.m_iScreenHeight;
    }
    
    /**
    *
    * Регистрируем загрузчик по секции 
    * 
    *
    */
    public void registerLoader(String szName,CSectionLoader loader){
        
        m_MapLoader.addSectionLoader(szName, loader);
    }
    
    public void setSectionLoaderListener(){
        
    }
    
    /**
    *
    * возвращаем имя текущей карты 
    * 
    *
    */
    public String getCurrentMapFile(){
        
        return m_MapLoader.m_szFile;
    }
    
    /**
    *
    * Грузим карту 
    * 
    *
    */
    public void loadMap(String szFile) throws Exception { 
    
        // Everything from the previous map is dropped first. unloadMap sets unloaded to true, so
        // it must be cleared again here or drawAll would draw nothing.
        unloadMap();
        unloaded = false;
        m_MapLoader.setFile(szFile);
        try {
            // грузим
            m_MapLoader.load();
            
            // поочереди читаем все секции
            while(m_MapLoader.readNextSection());
        } finally {
            m_MapLoader.close();
        }
        
        // обновляем время
        m_lStartTime = System.currentTimeMillis();

        // When the engine requires a map, the loaded sections must have set both a background
        // bitmap and a camera, because both are dereferenced here.
        if(engine.isMapRequired()){
            
            // теперь надо перешкалировать.
            engine.adjustToScreen(m_BackgroundImage.getHeight(),m_BackgroundImage.getWidth());
            
            // Вдруг какие-то изменения
            m_CameraNode.reInit();
        }
    };
    
    /**
    *
    * подгоняем размеры под фон
    * 
    *
    */
    public void adjustSize() {
        
        adjustSize(m_BackgroundImage.getWidth(),m_BackgroundImage.getHeight());
    }
    
    /**
    *
    * подгоняем размеры
    * 
    *
    */
    public void adjustSize(int w,int h) {
        
        // Rescaling happens only when the engine requires a map. The camera is re-initialised only
        // if one is set.
        if(engine.isMapRequired()){
            
            // перешкалировать
            engine.adjustToScreen(h,w);
            
            // вдруг изменения камеры?
            if(m_CameraNode != null){
                
                m_CameraNode.reInit();
            }
        }
    }
    
    /**
    *
    * возвращаем контект окружения 
    * 
    *
    */
    public Context getContext() {
        
        return m_Context;
    }
    
    /**
    *
    * возвращаем движок
    * 
    *
    */
    public I2DEngine getEngine() {
        
        return engine;
    }
    
    /**
    *
    * Удаляем аниматор если он есть
    * 
    *
    */
    public void removeAnimator(CNodeAnimator animator){
        
        // Each free animator lives in its own wrapper node. Only the first wrapper that reports
        // removing the animator is dropped.
        for (int i = 0; i < animatorNodesList.size(); i++) {
            
            // если получилось убираем
            if(animatorNodesList.get(i).removeAnimator(animator)) {
                
                animatorNodesList.remove(i); break; 
            }
        }
    }
    
    /**
    *
    * добавляем аниматор
    * 
    *
    */
    public void addAnimator(CNodeAnimator animator){
        
        // Animators added here are attached to no scene node. Their wrapper is drawn every frame
        // after the scene nodes.
        CNode emptyNode = new CNode(this);
        emptyNode.addAnimator(animator);
        animatorNodesList.add(emptyNode);
    }
    
    /**
    *
    * добавляем нод, который проверяется на столкновения
    * 
    *
    */
    public void addCheckWhat(CNode node)  throws CCameraException{
        
        checkAddNodeException(node);
        // A node becomes a checker here and is taken out of the checked-against list, so this call
        // cannot leave it in both.
        removeCollisionNode(node);
        m_lCollisionCheckWhat.add(node);
    }
    
    /**
    *
    * добавдяем обычный нод
    * 
    *
    */
    public void addNode(CNode node)  throws CCameraException{
        
        checkAddNodeException(node);
        m_lNodeList.add(node);
    }
    
    /**
    *
    * добавляем нод, с которым проверяются столкновения
    * 
    *
    */
    public void addCollisionNode(CNode node)  throws CCameraException{
        
        checkAddNodeException(node);
        m_lCollisionNodeList.add(node);
    }
    
    /**
    *
    * добавляем объект столкновений
    * 
    *
    */
    public void addCollisionObject(CNode node)  throws CCameraException{
       
        checkAddNodeException(node);
        m_lCollisionObjectList.add(node);
    }
    
    /**
    *
    * добавляем стенку
    * 
    *
    */
    public void addWall(CLine line) {
        
        m_lWorldWallList.add(line);
    }
    
    /**
    *
    * возвращаем ширину карты
    * 
    *
    */
    public float getMapWidth() {
        
        return m_BackgroundImage.getWidth();
    }
    
    /**
    *
    * возвращаем высоту карты
    * 
    *
    */
    public float getMapHeight() {
        
        return m_BackgroundImage.getHeight();
    }
    
    /**
    *
    * Разбиваем фон на тайлы размером с видимую область камеры
    * 
    *
    */
    private void tileBackground(){
        
        // tiles of an earlier background are dropped first
        m_lBackGroundTiles.clear();
        // получаем камерную часть видимой области
        int iCamHeight = (int) (m_CameraNode.getHeightVisibility() * engine.getScaleImageYfactor()); 
        // Tile size is the camera's visible area multiplied by the image scale factors and
        // truncated to int. For example, a visibility of 400 with a factor of 1.2 gives 480 px.
        // Either product must be at least 1, or the divisions below divide by zero.
        int iCamWidth = (int) (m_CameraNode.getWidthVisibility() * engine.getScaleImageXfactor());
        // получаем размеры картинок
        int iImgWidth = m_BackgroundImage.getWidth(); 
        int iImgHeight = m_BackgroundImage.getHeight();
        
        // получаем кол-во фрагментов по горизонтали и вертикали
        int iHorCount = (iImgWidth / iCamWidth) + ( (iImgWidth % iCamWidth != 0)?1:0); 
        int iVerCount = (iImgHeight / iCamHeight) + ( (iImgHeight % iCamHeight != 0)?1:0);
        
        for (int i = 0; i < iHorCount; i++) {
            for (int j = 0; j < iVerCount; j++) {
                // поначалу берем как надо
                int iCutW = iCamWidth;
                int iCutH = iCamHeight;
                // крайние тайлы обрезаем по краю картинки
                if( i * iCamWidth + iCamWidth > iImgWidth)
                    iCutW = iImgWidth - (i * iCamWidth);
                if( j * iCamHeight + iCamHeight > iImgHeight) 
                    iCutH = iImgHeight - (j * iCamHeight);
                Bitmap tile = Bitmap.createBitmap(m_BackgroundImage, i * iCamWidth, j * iCamHeight, iCutW, iCutH);
                // The tile's centre and body rectangle are in tile-local coordinates (0..iCutW,
                // 0..iCutH). Visibility tests therefore work on the tile's own size, not the full
                // camera size.
                CMapTile node = new CMapTile(CSceneManager.this,new CPoint(iCutW/2,iCutH/2));
                node.addLine(new CLine(new CPoint(0,0), new CPoint(iCutW,0)));
                node.addLine(new CLine(new CPoint(iCutW,0), new CPoint(iCutW,iCutH)));
                node.addLine(new CLine(new CPoint(iCutW,iCutH), new CPoint(0,iCutH)));
                node.addLine(new CLine(new CPoint(0,iCutH), new CPoint(0,0)));
                // Position is the tile's top-left corner in the image plus half its size. The
                // second tile of a 480 px grid sits at x = 480 + 240 = 720.
                node.setPosition(i * iCamWidth+iCutW/2,j * iCamHeight+iCutH/2);
                node.setImage(tile,true);
                // запоминаем тайл
                m_lBackGroundTiles.add(node);
            }
      }
    }
    
    /**
    *
    * устанавливаем бэкграунд по имени файла
    * 
    *
    */
    public void setBackGround(String file) throws Exception{
        
        // An empty or null name keeps the current bitmap. Tiles are built only if a camera is
        // already set; otherwise drawAll paints the bitmap whole.
        if (file != null && file.length() > 0) {
            
            // загрузил бэкграунд-бит-мап
            m_BackgroundImage = fileSystem.decodeBitmap(file);
        }
        // Разбиваем фон на тайлы
        if(m_CameraNode != null && m_BackgroundImage != null){

            tileBackground();
        }
    }
    
    /**
    *
    * Установить бэкграунд по биттмэпу
    * 
    *
    */
    public void setBackGround(Bitmap bitmap) {
        
        // This overload never tiles. With no tiles, drawAll draws this bitmap whole even when a
        // camera exists.
        m_BackgroundImage = bitmap;
    }
    
    /**
    *
    * Устанавливаем бэкграунд по InputStream
    * 
    *
    */
    public void setBackGround(InputStream stream){
        
        // грузим битмап
        m_BackgroundImage = fileSystem.decodeBitmap(stream);
        
        // разбиваем фон на тайлы
        if(m_CameraNode != null && m_BackgroundImage != null)
            tileBackground();
    }
    
    /**
    *
    * установить камеру
    * 
    *
    */
    public void setCamera(CCameraNode node) {
        
        m_CameraNode = node;
    }
    
    /**
    *
    * получить камеру
    *     
    *
    */
    public CCameraNode getCamera() {
        
        return m_CameraNode;
    }
    
    /**
    *
    * Получаем список нодов
    * 
    *
    */
    public List<CNode> getNodes() {
         
        // The live internal list is returned, so changes made through it change the scene
        // directly.
        return m_lNodeList;
    }
    
    /**
    *
    * Получить список объектов столкновений
    * 
    *
    */
    public List<CNode> getCollisionObjectList(){
        
        return m_lCollisionObjectList;
    }
    
    /**
    *
    * Получаем список нодов, с которыми проверяются столкновения
    * 
    *
    */
    public List<CNode> getCollisionNodeList() {
        
        return m_lCollisionNodeList;
    }
    
    /**
    *
    * Удаляем из списка объектов столкновений
    * 
    *
    */
    public boolean removeCollisionObject(CNode node) {
        
        return m_lCollisionObjectList.remove(node);
    }
    
    /**
    *
    * удаляем из всех
    * 
    *
    */
    public boolean removeNodeAll(int id) {
        
        // The index is a position in the main node list; that node is removed from every list. An
        // index beyond the main list's size throws IndexOutOfBoundsException.
        CNode node = m_lNodeList.get(id);
        boolean b1 = removeCollisionNode(node);
        boolean b2 = removeCollisionObject(node);
        boolean b3 = removeNode(node);
        boolean b4 = m_lCollisionCheckWhat.remove(node);
        
        return b1 || b2 || b3 || b4;
    }
    
    /**
    *
    * удаляем из всех
    * 
    *
    */
    public boolean removeNodeAll(CNode node) {
        
        boolean b1 = removeCollisionNode(node);
        boolean b2 = removeCollisionObject(node);
        boolean b3 = removeNode(node);
        boolean b4 = m_lCollisionCheckWhat.remove(node);
        
        return b1 || b2 || b3 || b4;
    }
        
    /**
    *
    * Удаляем из списка объектов столкновений
    * 
    *
    */
    public boolean removeCollisionObject(int id) {
        
        // List.remove(int) returns the removed element. This reports false only if the stored
        // element was null.
        return m_lCollisionObjectList.remove(id) != null;
    }
    
    /**
    *
    * удаляем из списка нодов столкновений
    * 
    *
    */
    public boolean removeCollisionNode(CNode node) {
        
        return m_lCollisionNodeList.remove(node);
    }
    
    /**
    *
    * удаляем из списка нодов столкновений
    * 
    *
    */
    public boolean removeCollisionNode(int id) {
        
        return m_lCollisionNodeList.remove(id) != null;
    }
    
    /**
    *
    * удаляем нод
    * 
    *
    */
    public boolean removeNode(CNode node) {
        
        return m_lNodeList.remove(node);
    }
    
    /**
    *
    * удаляем все ноды заданного класса
    * 
    *
    */
    public void removeNodesByClass(Class<?> clz) {
        
        for (int i = 0; i < m_lNodeList.size(); i++) {
            
            CNode node = m_lNodeList.get(i);
            
            if( node.getClass() == clz) {
                
                // The index is stepped back before removal, so the element that shifts into slot i
                // is examined on the next pass. Matching is by exact class; subclasses are not
                // removed. removeNodeAll also drops the node from the collision lists.
                i--;
                removeNodeAll(node);
            }
        }
    }
    
    /**
    *
    * удаляем нод по индексу
    * 
    *
    */
    public boolean removeNode(int id) {
        
        return m_lNodeList.remove(id) != null;
    }

    /**
    *
    * удаляем стенку и возвращаем
    * 
    *
    */
    public boolean removeWall(CLine line){
        
        return m_lWorldWallList.remove(line);
    }
    
    /**
    *
    * удаляем стенку и возвращаем
    * 
    *
    */
    public boolean removeWall(int id){
        
        return m_lWorldWallList.remove(id) != null;
    }
    
    /**
    *
    * Удаляем все ноуды
    * 
    *
    */
    public void removeAllNodes(){
        
        m_lNodeList.clear();
    }
    
    /**
    *
    * Чистим все объекты столкновений
    * 
    *
    */
    public void removeAllCollisionObjects(){
        
        m_lCollisionObjectList.clear();
    }
    
    /**
    *
    * получаем стенку
    * 
    *
    */
    public CLine getWall(CLine line) {
        
        CLine ret = null;
        
        for(int i = 0; i < m_lWorldWallList.size(); i++){
            
            CLine p = m_lWorldWallList.get(i);
            
            if(p.equals(line)) {
                
                ret = p; break;
            }
        }
        
        return ret;
    }
    
    /**
    *
    * ищем точку стенки
    * 
    *
    */
    public CPoint getWall(CPoint point) {
        
        CPoint ret = null;
        
        for(int i = 0; i < m_lWorldWallList.size(); i++){
            
            CLine p = m_lWorldWallList.get(i);
            
            // Returns the stored point instance, not the argument, and checks each wall's start
            // before its end. Callers can use it to share one point object between walls.
            if(p.pStart.equals(point)) {
                
                ret = p.pStart; break;
            }
            
            if(p.pEnd.equals(point)) { 
                
                ret = p.pEnd; break;
            }
        }
        
        return ret;
    }
    
    /**
    *
    * удаляем все ноды столкновений
    * 
    *
    */
    public void removeAllCollisionNodes(){
        
        m_lCollisionNodeList.clear();
    }
    
    /**
    *
    * чистим все стенки
    * 
    *
    */
    public void removeAllWalls(){
        
        m_lWorldWallList.clear();
    }
        
    /**
    *
    * рисуем всю сцену
    * 
    *
    */
    public void drawAll(Canvas canvas,int bkColor) {
        
        // The update time is the milliseconds since the previous frame, or since the last loadMap.
        // The engine scale is applied before the save, so it stays in force after the final
        // restore; the camera transform is applied after the save. The FPS block restores and then
        // saves again, keeping the save and restore calls balanced.
        if(!unloaded){
            
            // ищем обновительное время
            m_lUpdateTime = System.currentTimeMillis() - m_lStartTime; 
            // запоминаем стартом
            m_lStartTime  = System.currentTimeMillis();
            
            // заливаем всю канву цветом
            canvas.drawColor(bkColor);
            
            // обрабатываем размеры
            canvas.scale(engine.scaleImageXfactor,engine.scaleImageYfactor);
            
            // сохраняем состояние канвы
            canvas.save();
            
            // если есть камера, учитываем её
            if(m_CameraNode != null) {
                
                // масштабируем
                canvas.scale(m_CameraNode.getAltitude(), m_CameraNode.getAltitude());
                // сдвигаем по позиции камеры
                canvas.translate(m_CameraNode.getX(), m_CameraNode.getY());
            }
            
            // нет камеры или тайлов - рисуем фон целиком
            if( (m_CameraNode == null && m_BackgroundImage != null) || (m_lBackGroundTiles.isEmpty() && m_BackgroundImage != null)) {
                
                // рисуем просто цельный по дефолту
                canvas.drawBitmap(m_BackgroundImage, 0, 0, null);
            }
            else if(m_CameraNode != null && !m_lBackGroundTiles.isEmpty()){
                
                // иначе рисуем тайлы
                for(int i = 0; i < m_lBackGroundTiles.size(); i++){
                    
                    CNode node = m_lBackGroundTiles.get(i);
                    
                    // только видимые камерой
                    if(m_CameraNode.isNodeVisible(node)) {
                        
                        // Background tiles are drawn with an update time of 0, so they receive no
                        // elapsed time.
                        node.onDraw(canvas,0);
                    }
                }
            }
          
            // рисуем ноды
            for(int nodeIndex= 0; nodeIndex < m_lNodeList.size();nodeIndex++){
                
                // получаем нод сам
                CNode node = m_lNodeList.get(nodeIndex);
                
                // определяем надо ли рисовать
                boolean isDraw = (m_CameraNode == null)?true:m_CameraNode.isNodeVisible(node);
                // Every node gets onPreDraw and onDraw, even nodes the camera cannot see, so they
                // all receive the elapsed time. With a camera, setDrawBitmap tells the node
                // whether it is actually visible.
                node.onPreDraw();
                if (m_CameraNode != null) node.setDrawBitmap(isDraw);
                node.onDraw(canvas,m_lUpdateTime);
            }
      
            // рисуем аниматоры
            for (int i = 0; i < animatorNodesList.size(); i++) {
                
                // ноды под аниматоров сразу рисуем
                CNode animatorNode = animatorNodesList.get(i);
                // рисуем анимацию
                animatorNode.onDraw(canvas,m_lUpdateTime);
            }
            
            // обрабатываем столкновения
            processCollisions();
           
            if(m_CameraNode != null)
                cutCameraArea(canvas,bkColor);
            
            // теперь калькуляция FPS
            if(m_bShowFPS){
            
                // локальная временная метка
                if(m_lElaspedTime < 0) 
                    m_lElaspedTime = System.currentTimeMillis();
                
                // сколько прошло времени
                long elasped = System.currentTimeMillis() - m_lElaspedTime;
                
                // считаем кадры
                m_lFPSCounter++;
                
                // прошла секунда
                if(elasped >= 1000) {
                    
                    // присваиваем счетчики
                    m_lFPS = m_lFPSCounter; m_lFPSCounter = 0;
                    // Frames are counted until at least 1000 ms have passed, and that count is
                    // shown. For example, 58 frames in 1003 ms displays "FPS: 58" until the next
                    // second completes.
                    m_lElaspedTime = System.currentTimeMillis();
                }
                
                // сделать кисть
                Paint paint = new Paint();
                // красный шрифт
                paint.setColor(Color.RED);
                // на заливку
                paint.setStyle(Paint.Style.FILL);
                // увеличиваем размер шрифта
                paint.setTextSize(FPS_TEXT_SIZE);
                
                // FPS рисуем без трансформации камеры
                canvas.restore();
                // рисуем FPS
                canvas.drawText("FPS: "+ String.valueOf(m_lFPS), 0,FPS_TEXT_SIZE, paint);
                // снова сохраняем канву
                canvas.save();
            }
       
            // отладочная отрисовка
            if(m_bDebugDraw) {
                
                // Debug geometry is drawn last, over the nodes and the FPS text.
                drawDebugMode(canvas);
                // отрисуем камеру
                if (m_CameraNode != null) 
                    m_CameraNode.onDrawDebug(canvas);
            }
            
            // восстанавливаем канву
            canvas.restore();
        }
    };
    
    private void cutCameraArea(Canvas canvas,int bkColor) {
        
    };
    
    /**
    *
    * обрабатывает касания
    * 
    *
    */
    public boolean processTouchEvent(MotionEvent event){
        
        // флаг того что какой-то нод был затронут
        boolean bRet = false; 
        
        // копия события для камеры

            MotionEvent eventOld = MotionEvent.obtain(event);
            // очищаем списки кеша
            Iterator<Map.Entry<Integer, List<CNode>>> iter = touchedListCache.entrySet().iterator();
            
            // The per-layer lists are emptied before the map itself is reset, so every touch
            // starts with no cached hits.
            while(iter.hasNext()) {
                
                // очищаем
                iter.next().getValue().clear();
            }
            
            // сбрасываем кеш
            int upperLayer = 0;
            touchedListCache.clear();
            
            // координаты учесть необходимо скейла
            CPoint pp = new CPoint(event.getX(),event.getY());
            
            // учитываем высоту камеры
            if (m_CameraNode != null) {
                
                // The touch point is first divided by the camera altitude, then scaled by the
                // input factors, then shifted by the camera offset. At altitude 2, an x of 300
                // becomes 150 before scaling. The caller's event is relocated in place, which is
                // why a copy was obtained before any of this.
                pp.fX /= m_CameraNode.getAltitude();
                pp.fY /= m_CameraNode.getAltitude();
            }
            
            // масштабируем под экран
            CUtilMath.scale(pp, engine.scaleInputXfactor, engine.scaleInputYfactor, 0, 0);
            
            // переносим координаты в событие
            event.setLocation(pp.fX, pp.fY);
            
            // учитываем сдвиг камеры
            if(m_CameraNode != null) event.setLocation(event.getX() - m_CameraNode.getX(), event.getY() - m_CameraNode.getY());
            
            // запоминаем точку касания для отладки
            if(m_bTouchDebug && event.getAction() == MotionEvent.ACTION_DOWN){
                
                // Debug points are stored in scene coordinates and only on ACTION_DOWN, so a drag
                // adds a single point.
                m_lTouchDebugList.add(new CPoint(event.getX(),event.getY()));
            }
            // ищем затронутые ноды и самый верхний слой
            for (int i = 0; i < m_lNodeList.size(); i++) {
                
                // получаем нод
                CNode node = m_lNodeList.get(i);
                
                // на первом ноде сбрасываем начальный слой
                if( i == 0) {
                    
                    // The starting layer is the lowest there is, so the first hit node's layer
                    // replaces it. After that it only rises when a hit node has a higher layer.
                    upperLayer = Integer.MIN_VALUE;
                }
                
                // только если камеры нет или камера видит
                if(m_CameraNode == null || (m_CameraNode != null && m_CameraNode.isNodeVisible(node))) {
                    
                    // получаем тело
                    CPoint point = new CPoint(event.getX(),event.getY());
                    List<CLine> bodyList = node.getTouchBody();
                    
                    // Only camera-visible nodes are hit-tested against their touch body.
                    // onGlobalTouchEvent below still goes to every node in scene coordinates.
                    if(CCollideMath.isPointInPolygon(point,bodyList)) {
                        
                        // получаем слои
                        int layer = node.getTouchLayer();
                        // достаем из кеша
                        List<CNode> list = touchedListCache.get(layer);
                        
                        if(list == null) {
                            
                            // создаем список слоя
                            List<CNode> newNodeList = new  ArrayList<CNode>();
                            newNodeList.add(node);
                            
                            // кладем в кеш
                            touchedListCache.put(layer,newNodeList);
                        }
                        else list.add(node);
                        
                        // наиболее высокое
                        if(upperLayer < layer) {
                            upperLayer = layer;
                        }
                        
                        // касание попало в нод
                        bRet = true;
                    }
                }
                
                // глобальное событие получают все ноды
                node.onGlobalTouchEvent(event);
            }
            
            // событие получают ноды верхнего слоя
            if(!touchedListCache.isEmpty()) {
                
                // Only the list stored under upperLayer, the highest layer of a hit node, receives
                // onTouchEvent.
                List<CNode> touchedNodeList = touchedListCache.get(upperLayer);
                
                if (touchedNodeList != null) {
                    
                    for (CNode node : touchedNodeList){
                        
                        node.onTouchEvent(event);
                    }
                }
            }
            
            // камера получает событие в экранных координатах
            if(m_CameraNode != null) {
                
                // свои локальные координаты мыши
                CPoint scaledOld = new CPoint(eventOld.getX(),eventOld.getY());
                // масштабируем под экран
                CUtilMath.scale(scaledOld,engine.scaleInputXfactor, engine.scaleInputYfactor, 0,0);
                eventOld.setLocation(scaledOld.fX, scaledOld.fY);
                
                // With a camera, the return value is the camera's answer, replacing whether any
                // node was hit. The camera sees input-scaled screen coordinates without the
                // altitude or offset adjustment.
                bRet = m_CameraNode.onGlobalTouchEvent(eventOld);
            }
            eventOld.recycle();
            
        return bRet;
    }
    
    /**
    *
    * выгружаем карту
    * 
    *
    */
    public void unloadMap(){
        
        // выгружены
        unloaded = true;
        
        // The name is cleared so getCurrentMapFile returns an empty string until the next load.
        m_MapLoader.m_szFile = "";
        
        // Collision lists are only emptied. Only nodes in the main list get unload(). The
        // check-what list and the free animators are left as they are.
        m_lCollisionNodeList.clear();
        m_lCollisionObjectList.clear();
        
        for(int i = 0; i < m_lNodeList.size(); i++){
            
            // выгружаем ноды
            CNode node = m_lNodeList.get(i); node.unload();
        }
        
        // очищаем списки
        m_lNodeList.clear();
        m_lWorldWallList.clear();
        m_lBackGroundTiles.clear();
        
        // сбрасываем камеру
        m_CameraNode = null;
        
        // освобождаем фон
        if (m_BackgroundImage != null) { 
            
            // The bitmap is recycled, so any other holder of the same Bitmap, such as one passed
            // to setBackGround(Bitmap), can no longer draw it.
            m_BackgroundImage.recycle();
        }
        
        m_BackgroundImage = null;
        
        // запускаем сборщик мусора
        System.gc();
    }
    
    /**
    *
    * поиск нод по типу который
    * 
    *
    */
    public List<CNode> getNodesByClass(Class<?> clz) {
        
        List<CNode> result = new ArrayList<CNode>();
        
        for(int i = 0; i < m_lNodeList.size(); i++){
            
            // Exact class comparison, so instances of subclasses are not returned. The result is a
            // new list, but it holds the same node objects.
            if(m_lNodeList.get(i).getClass() == clz)
                result.add(m_lNodeList.get(i));
        }
        
        return result;
    }
    
    /**
    *
    * Получаем нод по имени
    * 
    *
    */
    public CNode getNodeByName(String szName){
        
        CNode cRet = null;
        
        // The first node with a matching name wins. A null name argument matches nothing.
        for (int i = 0; i < m_lNodeList.size(); i++) {
            
            // ищем соответствие по имени
            if (m_lNodeList.get(i).getName().equals(szName)) 
            {
                cRet = m_lNodeList.get(i); break;
            }
        }
        
        return cRet;
    }
    
    /**
    *
    * устанавливаем обработчик столкновений
    * 
    *
    */
    public void setCollisionListener(CCollisionListener listener) {
        
        m_CollisionListener = listener;
    }
    
    /**
    *
    * включаем отладочную отрисовку
    * 
    *
    */
    public void setDebugInfo(boolean bValue){
        
        m_bDebugDraw = bValue;
    }
    
    /**
    *
    * режим дебага
    * 
    *
    */
    @Deprecated
    public void setDebugMode(boolean bValue){
        
        // отрисовки дебаг зоны
        m_bDebugDraw = bValue;
        // и показ фпса
        setShowFPS(bValue);
    }
    
    /**
    *
    * устанавливаем показ фпс
    * 
    *
    */
    public void setShowFPS(boolean bValue){
        
        m_bShowFPS = bValue;
        
        // A value of -1 marks the timer as unstarted, so the first frame after re-enabling starts
        // a fresh one-second window.
        if(!m_bShowFPS) {
            
            // теперь сбрасываем его если выключили
            m_lElaspedTime = -1; m_lFPS = 0; m_lFPSCounter = 0;
        }
    }
    
    /**
    *
    * режим дебага касаний
    * 
    *
    */
    public void setTouchDebug(boolean bValue){
        
        // если не вкл... то стираем
        if(!bValue) m_lTouchDebugList.clear();
        
        m_bTouchDebug = bValue;
    }
    
    /**
    *
    * возвращаем статус дебаг-мода
    * 
    *
    */
    public boolean getDebugMode(){
        
        return m_bDebugDraw;
    }
    
    /**
    *
    * получение списка стен
    * 
    *
    */
    public List<CLine> getWalls(){
        
        return m_lWorldWallList;
    }
    
    /**
    *
    * возвращает первую стену, с которой пересекается нод
    * 
    *
    */
    public CLine isCollideWithWalls(CNode node){
        
        CLine Ret = null;
        
        // Walls are tested in list order, and only the first hit is returned.
        for(int i = 0; i < m_lWorldWallList.size(); i++){
            
            // берем стену
            CLine wall = m_lWorldWallList.get(i);
            
            // берем тело коллайдера
            List<CLine> srcBody = node.getBody();
            
            if(CCollideMath.isPolygonIntersect(srcBody,wall)) {
                
                // нашли стену
                Ret = wall; break;
            }
        }
        
        return Ret;
    }
    
    /**
    *
    * обрабатываем столкновения
    * 
    *
    */
    private boolean processCollisions() {
        
        boolean bRet = false;
        
        // первый цикл прошелся по все нодам
        for (int i = 0; i < m_lCollisionNodeList.size(); i++) {
            
            CNode objectNode = m_lCollisionNodeList.get(i);
            
            boolean bVisible = (m_CameraNode == null)?true:m_CameraNode.isNodeVisible(objectNode);
            
            // видим или должен обрабатываться всегда
            if(bVisible || objectNode.isShouldProcess()) {
                
                // второй цикл прошелся по все нодам соответствующим
                for(int j = 0; j < m_lCollisionCheckWhat.size(); j++){
                    
                    // получаем кого проверять
                    CNode collisionNode = m_lCollisionCheckWhat.get(j);
                    
                    if(bVisible || collisionNode.isShouldProcess()) {
                        
                        // получаем тела
                        List<CLine> srcBody = collisionNode.getBody();
                        
                        List<CLine> dstBody = objectNode.getBody();
                        
                        // проверяем пересечение
                        if(CCollideMath.isPolygonsIntersect(srcBody,dstBody)) {
                            
                            // сообщаем ноду
                            collisionNode.onCollide(objectNode, null);
                            
                            // и обработчику
                            if(m_CollisionListener != null) {
                                
                                // Only the checker is notified through onCollide. The object node
                                // gets no callback. The listener receives the checker's class
                                // name. The result is true only when a listener exists.
                                m_CollisionListener.onCollision(collisionNode.getClass().getName(), collisionNode, objectNode);
                                
                                bRet = true;
                            }
                        }
                    }
                }
            }
        }
        
        // проверяем столкновения со стенами
        for(int i = 0; i < m_lCollisionCheckWhat.size(); i++){
            
            // Wall checks run for every checker, whatever the camera sees. Both onCollide and the
            // listener receive null for the other node.
            CNode objectNode = m_lCollisionCheckWhat.get(i);
            
            CLine wall = isCollideWithWalls(objectNode);
            
            if(wall != null) {
                
                // нод столкнулся со стеной
                objectNode.onCollide(null,wall);
                
                if(m_CollisionListener != null) {                  
                    
                    m_CollisionListener.onCollision(objectNode.getClass().getName(), objectNode, null);
                    
                    bRet = true;
                }
            }
        }
        
        return bRet;
    }
    
    /**
    *
    * камеру нельзя добавлять как нод сцены
    * 
    *
    */
    private void checkAddNodeException(CNode node)  throws CCameraException{
        
        // The camera is kept out of all four node lists. addWall and setCamera are separate and
        // are not checked.
        if(node instanceof CCameraNode){
            
            throw new CCameraException("Camera can't be used as scene object");
        }
    }
    
    /**
    *
    * Рисунок всяких линий дебаговых
    * 
    *
    */
    private void drawDebugMode(Canvas canvas){
        
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        
        // Without the FPS block's restore the canvas still holds the camera transform.
        if(m_CameraNode != null && m_bShowFPS){
            
            // двигаем сдвигаем
            canvas.scale(m_CameraNode.getAltitude(), m_CameraNode.getAltitude());
            canvas.translate(m_CameraNode.getX(), m_CameraNode.getY());
        }
        
        // прорисовка границ нодов
        for (int i = 0; i < m_lNodeList.size(); i++) {
            
            m_lNodeList.get(i).onDrawDebug(canvas);
        }
        
        // дополнительно капнем по Линиям (Стены)
        for (int i = 0; i < m_lWorldWallList.size(); i++) {
            
            CLine line = m_lWorldWallList.get(i);
            
            canvas.drawLine(line.pStart.fX, line.pStart.fY, line.pEnd.fX,line.pEnd.fY, paint);
        }
        
        // границы тайлов фона
        for (int i = 0; i < m_lBackGroundTiles.size(); i++) {
            
            m_lBackGroundTiles.get(i).onDrawDebug(canvas);
        }
        
        // точки касаний
        if(m_bTouchDebug){
            
            for (int i = 0; i < m_lTouchDebugList.size(); i++) {
                
                // красный
                paint.setColor(Color.RED);
                canvas.drawCircle(m_lTouchDebugList.get(i).fX, m_lTouchDebugList.get(i).fY, 3, paint);
            }
        }
    }
    
    /**
    *
    * Тайл фона
    * 
    *
    */
    private class CMapTile extends CNode {
        
        /**
         * Background tile. It is kept outside the node lists, so it takes part in drawing and
         * debug outlines only, never in touches or collisions.
         */
        public CMapTile(CSceneManager sceneMgr, CPoint cPoint){
            
            super(sceneMgr, cPoint);
        }
        
        /**
        * рисуем границы тайла синим
        * 
        */
        @Override
        public void onDrawDebug(Canvas canvas){
            
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            
            for (int i = 0; i < m_lBodyList.size(); i++) {
                
                CLine line = m_lBodyList.get(i);
                
                canvas.drawLine(line.pStart.fX, line.pStart.fY, line.pEnd.fX, line.pEnd.fY, paint);
            }
        }
    }
    
    /**
    *
    * Загрузчик карт
    * 
    *
    */
    private final class CMapLoader {
        
        /**
         * HEADER_MAP_LENGTH must equal the char count of SZ_MAP_HEADER (12), or a valid header can
         * never match.
         */
        public static final String SZ_MAP_HEADER = "i2denginemap";
        public static final int HEADER_MAP_LENGTH = 12;
        
        private DataInputStream m_Dis;
        
        private String m_szFile;

        /**
         * Insertion-ordered map keyed by section name. Registering a loader under an existing name
         * replaces the loader that was there, including the standard ones added in the
         * constructor.
         */
        private Map<String,CSectionLoader> m_LoadersList = new LinkedHashMap<String,CSectionLoader>();

        public CMapLoader(String szFile){
            
            m_szFile = szFile;
            
            // стандартные загрузчики секций
            addSectionLoader("LevelOption",new CLevelOptionLoader(CSceneManager.this));
            // Built-in section loaders for the standard map sections. registerLoader can add
            // loaders for other names or replace these.
            addSectionLoader("NodeInstrument",new CNodeInstrumentLoader(CSceneManager.this));
            addSectionLoader("PointAnimator",new CPointAnimatorLoader(CSceneManager.this));
            addSectionLoader("RotationAnimator",new CRotationAnimatorLoader(CSceneManager.this));
            addSectionLoader("TextureAnimator",new CTextureAnimatorLoader(CSceneManager.this));
            addSectionLoader("WallInstrument",new CWallLoader(CSceneManager.this));
        }
        
        public void setFile(String szFile){
            
            m_szFile = szFile;
        }
        
        /**
        * закрываем поток для чтения
        * 
        */
        public void close() throws Exception {
            
            // Closes both the section stream, if one is open, and the file system the map was read
            // through.
            if(m_Dis != null) m_Dis.close(); getFileSystem().close();
        }
        
        /**
        * добавляем загрузчики секций в список
        * 
        */
        public void addSectionLoader(String szSection,CSectionLoader loader) {
            
            m_LoadersList.put(szSection, loader); 
            
        }
        
        /**
        * Начинаем загрузку секций
        * 
        */
        public void load() throws Exception {
            
            // The stream is positioned right after the header on success. On a bad header the
            // exception propagates and loadMap closes the stream.
            m_Dis = new DataInputStream(getFileSystem().loadFile(m_szFile));
            
            // Header loads
            if(!isCorrectHeader(m_Dis, SZ_MAP_HEADER,HEADER_MAP_LENGTH)) {
                
                throw new CIncorrectFileHeader("Incorrect map header");
            }
        };
        
        /**
        * читаем следующую секцию из файла
        * 
        * 
        */
        public boolean readNextSection() throws Exception {
            
            boolean bResult = false;
            
            // Reads one section per call while bytes remain, so loadMap loops until this returns
            // false. At the end of the data the stream is closed and false comes back.
            if(m_Dis != null && (m_Dis == null || m_Dis.available() > 0)) {
                
                // читаем длинну имени секции
                int iLen = m_Dis.readShort();
                // читаем имя секции
                String szSectionName = CFileUtils.readString(m_Dis, iLen);
    
                // отбрасываем расширение
                int pos = szSectionName.indexOf(".");
                // если нашли
                if(pos > -1) {
                    
                    // Only the part before the first dot selects the loader, so "PointAnimator.3"
                    // is handled by the "PointAnimator" loader.
                    szSectionName = szSectionName.substring(0, pos);
                }
                
                // получаем загрузчик по имени
                CSectionLoader loader = m_LoadersList.get(szSectionName);
                
                // если загрузчика нет
                if(loader == null) {
                    
                    // закрываем файл
                    m_Dis.close(); m_Dis = null;
                    
                    // An unknown section name stops the whole load. The stream is closed and
                    // nulled first, so nothing past this section is read.
                    throw new CIncorrectFileHeader("Unknown section '"+szSectionName+"' . Futher loading require valid loader");
                }
                else {
                    
                    // загрузчик читает секцию
                    loader.load(m_Dis);
                    
                    bResult = true;
                }
            }
            else m_Dis.close();
            
            return bResult;
        }
        
        private boolean isCorrectHeader(DataInputStream dis, String szHeader,int length){
            
            boolean bRet = false;
            
            // считываетм строку
            StringBuilder szStr = new StringBuilder();
            
            for(int i = 0; i < length; i++){
                
                // readChar consumes two bytes per char, so the 12-char header takes 24 bytes even
                // when it does not match. Read errors are swallowed: a short file gives a shorter
                // string that fails the comparison instead of throwing.
                try { szStr.append(dis.readChar());	}
                
                catch (EOFException e) 	{}
                
                catch (IOException e) {}
            }
            
            // проверка на соответствие
            if(szHeader.equals(szStr.toString())) {
                
                bRet = true;
            }
            
            return bRet;
        }
    }
}
